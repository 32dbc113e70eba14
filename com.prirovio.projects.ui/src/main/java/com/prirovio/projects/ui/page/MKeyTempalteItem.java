/*
 * Draws one project template as a clickable SWT canvas tile: the template icon scaled into the
 * upper area, the name centered below it, then a border and overlay that depend on selection. A
 * mouse press marks the tile selected, hands its template to the IProjectTempalteAware owner, and
 * clears selection on sibling tiles of the same class. The icon is created lazily from the
 * template's URL and disposed with the widget; the fallback plugin image is never stored here, so
 * this tile does not own it.
 */
package com.prirovio.projects.ui.page;

import com.aptana.core.projects.templates.IProjectTemplate;
import com.aptana.core.util.StringUtil;
import com.prirovio.projects.core.IProjectTempalteAware;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.wb.swt.ResourceManager;

/**
 * Project Tempate item
 */
public class MKeyTempalteItem extends Canvas implements PaintListener, MouseListener {

	/**
	 * Project template
	 */
	private IProjectTemplate projectTemplate = null;

	/**
	 * Image
	 */
	private Image image = null;

	/**
	 * is selected
	 */
	private boolean isSelected = false;

	/**
	 * Receives the template whenever this tile is pressed.
	 */
	private IProjectTempalteAware tempateAware = null;

	/**
	 * @param parent
	 * @param style
	 * @param projectTemplate
	 */
	public MKeyTempalteItem(IProjectTempalteAware tempateAware, Composite parent, int style, IProjectTemplate projectTemplate) {
		super(parent, style);
		this.projectTemplate = projectTemplate;
		this.tempateAware = tempateAware;
		createControl();
		// The tooltip reads the display name, a colon, then the description on a new tab-indented
		// line.
		setToolTipText(projectTemplate.getDisplayName() + ":\n\t" + projectTemplate.getDescription());
	}

	protected void createControl() {
		addPaintListener(this);
		addMouseListener(this);
		// The display's shared cursor, which is not disposed here.
		setCursor(getDisplay().getSystemCursor(SWT.CURSOR_HAND));
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				// Only an image created from the template's descriptor reaches this field, so only
				// that image is disposed.
				if (image != null) {
					image.dispose();
				}
			}
		});
	}

	@Override
	public void paintControl(PaintEvent e) {
		GC g = e.gc;

		// The icon is scaled to 60% of the tile's width and height and centered horizontally; for
		// a 100x120 tile it lands at x 20, y 10, 60 wide and 72 high.
		g.drawImage(getImage(), 0, 0, getImage().getBounds().width, getImage().getBounds().height, //
				(int) (getSize().x * 0.4) / 2, 10, (int) (getSize().x * 0.6), (int) (getSize().y * 0.6));

		String displayName = projectTemplate.getDisplayName();
		int stringWidth = computeStringWidth(g, displayName);

		// A name wider than the tile is cut to its first six characters plus "...".
		if (stringWidth > getSize().x) {
			displayName = displayName.substring(0, 6) + "...";
		}

		// draw template name
		g.drawString(displayName, (getSize().x - computeStringWidth(g, displayName)) / 2, (int) (getSize().y * 0.6) + 15, true);

		drawBorder(g);
	}

	/**
	 * Sums per-character widths, using advance widths when advanced graphics are on and plain
	 * character widths otherwise; a null or empty string gives 0.
	 */
	private int computeStringWidth(GC g, String text) {
		if (StringUtil.isEmpty(text)) {
			return 0;
		}
		int width = 0;
		for (char ch : text.toCharArray()) {
			if (g.getAdvanced()) {
				width += g.getAdvanceWidth(ch);
			} else {
				width += g.getCharWidth(ch);
			}
		}
		return width;
	}

	/**
	 * draw border
	 * 
	 * @param g
	 */
	private void drawBorder(GC g) {
		if (isSelected) {
			g.setForeground(getDisplay().getSystemColor(SWT.COLOR_GRAY));
			g.drawRectangle(1, 1, getSize().x - 2, getSize().y - 2);

			// Alpha 0 makes the fill invisible, so a selected tile shows only the gray border; an
			// unselected one gets a fill at alpha 100 of 255 in the GC's background color, which
			// dims it.
			g.setAlpha(255 - 255);
			g.fillRectangle(2, 2, getSize().x - 4, getSize().y - 4);
		} else {
			g.setAlpha(255 - 155);
			g.fillRectangle(2, 2, getSize().x - 4, getSize().y - 4);
		}
	}

	/**
	 * Creation is tried again on each call until it succeeds; until then the plugin's blank
	 * template icon is returned.
	 */
	protected Image getImage() {
		if (image != null) {
			return image;
		}
		ImageDescriptor descriptor = ImageDescriptor.createFromURL(projectTemplate.getIconURL());
		if (descriptor == null) {
			return ResourceManager.getPluginImage("com.prirovio.projects.ui", "icons/project_template_blank.png");
		}
		image = descriptor.createImage();

		if (image == null) {
			return ResourceManager.getPluginImage("com.prirovio.projects.ui", "icons/project_template_blank.png");
		}
		return image;
	}

	public IProjectTemplate getProjectTemplate() {
		return projectTemplate;
	}

	/**
	 * The cached image and the tooltip are not refreshed, so the tile keeps its old icon and
	 * tooltip text.
	 */
	public void setProjectTemplate(IProjectTemplate projectTemplate) {
		this.projectTemplate = projectTemplate;
	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {
	}

	@Override
	public void mouseDown(MouseEvent e) {
		isSelected = true;
		redraw();
		// The owner is told about the new template before the sibling tiles are cleared.
		tempateAware.setProjectTemplate(projectTemplate);
		if (isSelected) {
			unSelectOtherItem();
		}
	}

	@Override
	public void mouseUp(MouseEvent e) {
	}

	/**
	 * Does not repaint; callers must call redraw, as unSelectOtherItem does.
	 */
	public void setSelect(boolean select) {
		this.isSelected = select;
	}

	public void unSelectOtherItem() {
		Composite parent = getParent();
		// Only siblings under the same parent that are tiles of this class are cleared; other
		// controls are left as they are.
		for (Control c : parent.getChildren()) {
			if (c instanceof MKeyTempalteItem && c != this) {
				MKeyTempalteItem item = (MKeyTempalteItem) c;
				item.setSelect(false);
				item.redraw();
			}
		}
	}

}
