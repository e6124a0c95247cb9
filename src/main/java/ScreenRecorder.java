/*
 * Starts the Monte compact screen recorder, passing the command-line arguments straight through.
 */
import org.monte.screenrecorder.ScreenRecorderCompactMain;

public class ScreenRecorder 
{
	public static void main(String[] args)
	{
		 ScreenRecorderCompactMain.main(args);		
	}
}
