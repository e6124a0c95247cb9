/*
 * Builds the popup menu for one friendly unit. The menu has a disabled title showing the unit's
 * call sign, one item per unit action, a Standby item, and an End Turn item tinted in the team
 * colour. Choosing an item only forwards the choice to the given callback. The action the server
 * unit already has queued is highlighted. Colours use alpha 150, so the menu is translucent over
 * the game view.
 */
package com.norvomex.ctz.server.views.hi;

import com.norvomex.ctz.objects.FriendlyUnit;
import com.norvomex.ctz.objects.enums.UnitAction;
import com.norvomex.ctz.objects.enums.UnitCallSign;
import com.norvomex.ctz.server.objects.UnitServer;

import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;

public class ActionPopupMenu extends JPopupMenu {
    private static Color MENU_BACKGROUND = new Color(0, 0, 0, 150);
    private static Color MENU_TEXT = Color.WHITE;
    private static Color MENU_TEXT_DISABLED = Color.GRAY;

    private static Color MENU_HIGHLIGHT = new Color(70, 255, 240, 150);
    private static Color MENU_HIGHLIGHT_TEXT = Color.BLACK;

    private static Color MENU_ACTIVE_ACTION = new Color(255, 255, 255, 150);
    private static Color MENU_ACTIVE_ACTION_TEXT = Color.BLACK;

    public ActionPopupMenu(UnitCallSign callSign, FriendlyUnit scopedUnit,
            IActionSelectedCallback actionSelectedCallback, UnitServer serverUnit) {
        // UIManager.put changes Swing's global defaults table, so these settings also affect menus
        // created later, not just this one. The selection colour follows the scoped unit's team.
        UIManager.put("Menu.opaque", false);
        UIManager.put("MenuItem.selectionBackground", scopedUnit.getTeam().getColor());
        UIManager.put("MenuItem.selectionForeground", MENU_HIGHLIGHT_TEXT);
        JMenuItem title = new JMenuItem(callSign.name());
        title.setBackground(MENU_BACKGROUND);
        title.setForeground(MENU_TEXT_DISABLED);
        // The title is disabled so it can't be chosen and shows in grey.
        title.setEnabled(false);
        JMenuItem[] items = createActionItems(scopedUnit, actionSelectedCallback, serverUnit);
        JMenuItem commitMovesItem = new JMenuItem("End Turn");
        commitMovesItem.setBackground(makeTranslucent(scopedUnit.getTeam().getColor()));
        commitMovesItem.setForeground(Color.black);
        commitMovesItem.addActionListener(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // End Turn does not depend on the scoped unit; the callback ends the turn for the
                // whole squad.
                actionSelectedCallback.onEndTurnSelected();
            }
        });

        add(title);
        for (JMenuItem item : items) {
            add(item);
        }
        add(commitMovesItem);
        setBackground(MENU_BACKGROUND);
        setForeground(MENU_TEXT);
    }

    private Color makeTranslucent(Color color) {
        return new Color(color.getRed(), color.getGreen(), color.getBlue(), 150);
    }

    public JMenuItem[] createActionItems(FriendlyUnit unit, IActionSelectedCallback callback,
            UnitServer serverUnit) {
        // There is one slot per UnitAction, plus one extra slot at the end for Standby.
        JMenuItem[] items = new JMenuItem[UnitAction.values().length + 1];
        for (int i = 0; i < UnitAction.values().length; i++) {
            // Label example: PICK_UP becomes 'P' + "ick up", giving "Pick up".
            UnitAction action = UnitAction.values()[i];
            // Capitalize first letter
            items[i] = new JMenuItem(action.name().charAt(0)
                    + action.name().replace("_", " ").toLowerCase().substring(1));
            items[i].addActionListener(new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    callback.onActionSelected(unit, action);
                }
            });
            // The action already queued on the server unit gets the active colours, so the player
            // can see the current choice.
            if (serverUnit.getNextAction() == action) {
                items[i].setBackground(ActionPopupMenu.MENU_ACTIVE_ACTION);
                items[i].setForeground(ActionPopupMenu.MENU_ACTIVE_ACTION_TEXT);
            } else {
                items[i].setBackground(ActionPopupMenu.MENU_BACKGROUND);
                items[i].setForeground(ActionPopupMenu.MENU_TEXT);
            }
        }
        items[UnitAction.values().length] = new JMenuItem("Standby");
        items[UnitAction.values().length].addActionListener(new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Standby passes a null action, which the callback treats as putting the unit on
                // standby.
                callback.onActionSelected(unit, null);
            }
        });
        items[UnitAction.values().length].setBackground(ActionPopupMenu.MENU_BACKGROUND);
        items[UnitAction.values().length].setForeground(ActionPopupMenu.MENU_TEXT);
        return items;
    }
}
