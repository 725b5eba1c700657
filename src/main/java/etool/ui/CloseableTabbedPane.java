/*
 * Replaces the header of each inserted tab with a panel that holds the title and an x button,
 * which removes that tab's component. addTab and add in JTabbedPane go through insertTab, so those
 * tabs get the button too.
 */
package etool.ui;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * A tabbed pane whose every tab has a close button.
 */
public class CloseableTabbedPane extends JTabbedPane {
	private static final long serialVersionUID = 1L;

	@Override
	public void insertTab(String title, Icon icon, final Component component, String tip, int index) {
		super.insertTab(title, icon, component, tip, index);
		JPanel tab = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
		tab.setOpaque(false);
		JLabel label = new JLabel(title);
		label.setForeground(getForeground());
		JButton closeButton = new JButton("x");
		closeButton.setMargin(new Insets(0, 2, 0, 2));
		closeButton.setToolTipText("close this tab");
		// Removes by component rather than by index, so the button still closes its own tab after
		// other tabs are inserted or removed before it.
		closeButton.addActionListener(e -> remove(component));
		tab.add(label);
		tab.add(closeButton);
		// The position is looked up from the component after insertion, so the header goes onto
		// the tab that actually holds it.
		setTabComponentAt(indexOfComponent(component), tab);
	}
}
