/*
 * A GridBagLayout panel that stacks the components handed to addComponent in a single column and
 * can write what it shows to a JPEG file. saveAsImage paints the panel at its current size into an
 * RGB image and encodes that image with the com.sun JPEG codec. buildPopupMenu creates a context
 * menu with save and reset items, and doMouseRightClick shows that menu at the mouse position.
 */
package com.braratec.app;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public class SaveableJPanel extends JPanel
{
    /**
     * Grid row for the next added component; it starts at 0 and grows by one per addComponent.
     */
    private int rows = 0; 
    private JPopupMenu popup;

    public SaveableJPanel()
    {
        setLayout(new GridBagLayout());
        
        
    }
    
    /**
     * Needs buildPopupMenu to have run first, since popup is only created there.
     */
    private void doMouseRightClick(MouseEvent ev)
    {
        popup.show(this, ev.getPoint().x, ev.getPoint().y);
    }
    
    public void addComponent(Component comp)
    {
        // The post-increment puts the first component in row 0 and the second in row 1, each
        // filling its row horizontally.
        add(comp,new GridBagConstraints(0, rows++, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
    }
    
    /**
     * The panel must already be laid out with a nonzero width and height, because BufferedImage
     * rejects a zero size with IllegalArgumentException. Stream and encoder errors are passed to
     * the caller.
     */
    public void saveAsImage(String file)throws IOException
    {  
        int w = this.getWidth();
        int h = this.getHeight();
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        
        Graphics2D g2 = image.createGraphics();
        // paint draws the panel and its children into the image rather than onto the screen.
        this.paint(g2);
        g2.dispose();
        
        OutputStream out = new FileOutputStream(file);
        JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out);
     
        encoder.encode(image);
        out.flush();      
        out.close();
        image.flush();      
    }
    
    private void buildPopupMenu()
    {
        popup = new JPopupMenu();
        
        JMenuItem saveItem = new JMenuItem("Save as image");
        saveItem.addActionListener(new ActionListener()
        {
        	public void actionPerformed(ActionEvent e)
        	{
        	    doSaveAs();
        	}
        });
       
        popup.add(saveItem);
        popup.addSeparator();
        JMenuItem resetItem = new JMenuItem();
        resetItem.setText("Reset");
        resetItem.addActionListener(new ActionListener()
        {
        	public void actionPerformed(ActionEvent e)
        	{
        	    doReset();
        	}
        });
        popup.add(resetItem);
        
        // Makes this panel the menu's invoker, so the menu is tied to it.
        popup.setInvoker(this);
    }
    
    /**
     * Asks for a file through a chooser whose approve button reads Save. Any exception is only
     * printed.
     */
    private void doSaveAs()
    {
        try
        {
            JFileChooser chooser = new JFileChooser();
            
            chooser.setApproveButtonText("Save");
            
            int value = chooser.showOpenDialog(this);
        	if(value==JFileChooser.APPROVE_OPTION)
        	{
	            chooser.getSelectedFile();
        	}
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    
    private void doReset()
    {
    }
}
