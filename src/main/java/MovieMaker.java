/*
 * Starts the Monte media movie maker, passing the command-line arguments straight through.
 */
import org.monte.moviemaker.MovieMakerMain;

public class MovieMaker 
{
	public static void main(String[] args)
	{
		 MovieMakerMain.main(args);		
	}
}
