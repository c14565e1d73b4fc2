/*
 * Holds a logo image and a resized copy of it shown on an SWT label, together with the message of
 * the last failed load. The adapter owns both images: setImage disposes the previous image, and
 * updateLabelImage disposes the previous label copy before scaling a new one to the label size.
 * dispose() releases both through setImage(null). loadImageFromFile checks the file's dimensions
 * and places the picture on a white canvas with a 260:67 aspect ratio before passing it to
 * setImage.
 */
package rs.cynelin.expedit.common.gui.utils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import rs.cynelin.expedit.common.gui.i18n.Messages;

public class LogoImageAdapter {
	private Image m_image=null;
	private Image m_labelImage=null;
	private String m_errorMessage=null;
	private final Label m_label;
	private final int m_labelWidth;
	private final int m_labelHeight;
	
	public LogoImageAdapter(Label label, int labelWidth, int labelHeight) {
		m_label = label;
		m_labelWidth=labelWidth;
		m_labelHeight = labelHeight;
	}

	public void setImage(Image image) {
		if(m_image != null && ! m_image.isDisposed()) m_image.dispose();
		m_image = image;
		// Only a non-null image clears the error; setImage(null) keeps any existing message.
		if(image != null) setErrorMessage(null); // reset error status
		updateLabelImage();
	}
	
	public Image getImage() {
		if(m_image == null || m_image.isDisposed()) return null;
		return m_image;
	}
	
	public void setErrorMessage(String errorMessage) {
		m_errorMessage = errorMessage;
	}
	
	/**
	 * Callers get an empty string rather than null when there is no error.
	 */
	public String getErrorMessage() { return m_errorMessage==null?"":m_errorMessage; } //$NON-NLS-1$
	
	public boolean isImageLoaded() {
		if(m_image == null || m_image.isDisposed()) return false;
		return true;
	}
	
	public boolean isError() {
		if(m_errorMessage != null) return true;
		return false;
	}

	private void updateLabelImage() {
		if(m_labelImage!=null && !m_labelImage.isDisposed()) {
			m_labelImage.dispose();
			// The label is detached right after its image is disposed, so it does not keep showing
			// a disposed image.
			m_label.setImage(null);
			m_labelImage=null;
		}
		if(getImage()!=null) {
			m_labelImage=GUIUtils.resizeImage(getImage(), m_labelWidth, m_labelHeight, false);
			m_label.setImage(m_labelImage);
		}
	}

	public void dispose() {
		setImage(null);
	}
	
	/**
	 * Skipping the current image matters because setImage disposes the old image first, which here
	 * would be the image being set.
	 */
	public void loadImage(Image image) {
		if(image!=null && image.equals(getImage())) return; // same - no scale needed
		setImage(image);
	}
	
	
	/**
	 * Failures are reported through setErrorMessage instead of exceptions, and the previously
	 * loaded image is kept; accepted sizes run from 86x22 to 2600x670.
	 */
	public void loadImageFromFile(String fileName) {
		if(fileName!=null) {
			Display display=Display.getDefault();
			Shell activeShell=display.getActiveShell();
			if(activeShell==null) activeShell=new Shell(display);
			
			try {
			    Image rawImage = new Image(display, fileName);
			    Rectangle imgSize=rawImage.getBounds();
			    
			    // check
			    if(imgSize.width<86 || imgSize.height<22) {
			    	rawImage.dispose();
			    	setErrorMessage(Messages._MSG_IMAGE_TOO_SMALL);
			    	return;
			    }
			    if(imgSize.width>2600 || imgSize.height>670) {
			    	rawImage.dispose();
			    	setErrorMessage(Messages._MSG_IMAGE_TOO_BIG);
			    	return;
			    }
			    int newSizeX, newSizeY;
			    
			    // default - OK 260x67
			    if(imgSize.width == 260 && imgSize.height == 67) {
			    	setImage(rawImage);
			    	return;
			    }
			    
			    // proporcional scalling
			    if(imgSize.width > 260 && imgSize.height > 67) {
			    	// scale x/y
			    	if((((double)imgSize.width)/imgSize.height) > (260d/67d)) {
			    		// scale by X
			    		newSizeX = imgSize.width;
			    		// Wider than 260:67, so the width is kept and the height grows; for
			    		// example 520x100 gives a 520x134 canvas with the source drawn 17 pixels
			    		// down.
			    		newSizeY = (int)Math.round(((double)newSizeX)/(260d/67d));
			    		Image image = createFittedImage(display, newSizeX, newSizeY, rawImage);
			    		rawImage.dispose();
			    		setImage(image);
			    		return;
			    	} else {
			    		// scale by Y
			    		newSizeY = imgSize.height;
			    		// Taller than 260:67, so the height is kept; for example 300x100 gives
			    		// round(100*260/67) = 388, and the source is drawn 44 pixels in.
			    		newSizeX = (int)Math.round(((double)newSizeY) * (260d/67d));
			    		Image image = createFittedImage(display, newSizeX, newSizeY, rawImage);
			    		rawImage.dispose();
			    		setImage(image);
			    		return;
			    	}
			    } 
			    
			    // just put 1 in center
			    if(imgSize.width <= 260 && imgSize.height <= 67) {
			    	// Small images are not enlarged; a 100x30 source is drawn at (80,18) on a
			    	// 260x67 canvas.
			    	Image image = createFittedImage(display, 260, 67, rawImage);
		    		rawImage.dispose();
		    		setImage(image);
		    		return;
		    	}
			    
			    
			    // at least one of dimensions goes over 
			    if(imgSize.width > 260 ) {
			    	// x+
			    	newSizeX = imgSize.width;
		    		// Only the width exceeds 260 here; for example 400x60 gives a 400x103 canvas
		    		// with the source drawn 21 pixels down.
		    		newSizeY = (int)Math.round(((double)newSizeX)/(260d/67d));
			    } else {
			    	// y+
			    	newSizeY = imgSize.height;
			    	// Only the height exceeds 67 here; for example 200x100 gives a 388x100 canvas.
			    	newSizeX = (int)Math.round(((double)newSizeY) * (260d/67d));
			    }
				Image image = createFittedImage(display, newSizeX, newSizeY, rawImage);
				rawImage.dispose();
				setImage(image);
				return;
			    
			} catch(Exception e) {
				// Any exception from reading or drawing the file becomes the error message.
				setErrorMessage(e.getMessage());
				return;
			}
		} else {
			setErrorMessage(Messages._MSG_FILENAME_NOT_DEFINED);
		}
	}
	
	/**
	 *  Creates a new image of the given size with the source image centered on a white background.
	 */
	private final Image createFittedImage(Display display, int sizeX, int sizeY, Image source) {
		Rectangle rect = source.getBounds();
		// center x/y
		int originX = (sizeX - rect.width)/2;
		int originY = (sizeY - rect.height)/2;
		// Negative offsets are clamped to 0, so a source larger than the canvas is drawn from the
		// top-left corner and cropped.
		if(originX < 0) originX = 0;
		if(originY < 0) originY = 0;
		
		final Color colorWhite=display.getSystemColor(SWT.COLOR_WHITE);
		
		Image image=new Image(display, sizeX, sizeY);
		GC gc = new GC(image);
		
		// set white background
		gc.setBackground(colorWhite);
		gc.fillRectangle(0, 0, sizeX, sizeY);
		gc.drawImage(source, originX, originY);
		// The GC is released here; the returned image belongs to the caller.
		gc.dispose();
		return image;
	}
	
	

}
