/*
 * Runs a fixed list of image files from the images/ directory through a QR code reader and prints
 * what it finds. runTests walks the list and calls scanImage for each file, catching exceptions
 * per file so one failure does not stop the rest. scanImage loads the file through loadImage as an
 * ARGB BufferedImage, wraps it in an RImage and prints one line per result returned by the reader,
 * flagging results whose decoding did not succeed.
 */
import com.peltanor.vision.RImage;
import com.peltanor.vision.qrcode.QRCodeData;
import com.peltanor.vision.qrcode.QRCodeReader;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;

public class QRCodeSample{

	/**
	 * Each name is joined to dir by plain concatenation, so dir must end with a path separator.
	 */
	private String[] testSet={
			"qrcode10bw90.png",
			"qrcode7bw2.png",
			"foto0072.png",
			"qrcode.png",
			"qrcode2.png",
			"qrcode3.png",
			"qrcode6.png"  ,
			 };
	
	private String dir="images/";

	public static void main(String args[]) {
		QRCodeSample sample= new QRCodeSample();
		try{
			sample.runTests();
		}catch(Exception e){
			e.printStackTrace();
		}
		// Ends the JVM with status 0 explicitly, even when runTests threw.
		System.exit(0);
	}
	
	public void runTests(){
		for(int i=0;i<testSet.length;i++){
			try{
				System.out.println("");
				System.out.println("------------------------------");
				System.out.println("Scanning File: "+testSet[i]);
				System.out.println("");
				scanImage(testSet[i]);
				System.out.println("------------------------------");
			
			}catch(Exception e){e.printStackTrace();}
		}
	}
	
	public void scanImage(String file) throws Exception{
		Image image = loadImage(dir+file);
		
		QRCodeReader reader=new QRCodeReader();
	    
		// The cast holds because loadImage always returns a BufferedImage.
		RImage rimage = new RImage((BufferedImage)image);
        QRCodeData[] barcodes=reader.read(rimage);
       
        rimage=null;
        image=null;
        // With an empty result array only this notice is printed and the loop below does nothing.
        if (barcodes.length==0){
        	System.out.println("*** NO BARCODE FOUND ***");
        }
        for(int i=0;i<barcodes.length;i++){
        	
        		if(!barcodes[i].isDecodingSuccessfull()){
        			System.out.println("\nBarcode found but It CONTAINS ERRORS which could not be corrected\n"+barcodes[i].toString() );
        		}else{
        			System.out.println("\nBarcode  found "+barcodes[i].toString());
        		}
        	
        }
	}
	
	public Image loadImage(String path) throws Exception{
		Image image = null;
		MediaTracker mt = null;
		FileInputStream fd=null;
    	byte[] buf=null;
    	int len=0;
    	
        fd=new FileInputStream(path);
    	
    	if(fd!=null){
    	  len=fd.available();	
    	  buf=new byte[len];
    	  fd.read(buf);
    	
    	  image = Toolkit.getDefaultToolkit().createImage(buf);
    	  fd.close();
    	}
		// waitForID blocks until the toolkit has finished loading the image, so its width and
		// height are known before the BufferedImage is sized.
		mt = new MediaTracker(new Canvas());

		if (image != null) {
			       if(mt!=null){
				       mt.addImage(image, 0);
				       mt.waitForID(0);
			       }
			       image.getWidth(null);
            	  
		}
		
		// copy the loaded image onto a white background in a BufferedImage
		BufferedImage ib=new BufferedImage(image.getWidth(null),image.getHeight(null),BufferedImage.TYPE_INT_ARGB);
    	java.awt.Graphics g=ib.createGraphics();
    	// The white fill makes transparent pixels of the source come out white in the copy.
    	g.setColor(Color.white);
    	g.fillRect(0,0,image.getWidth(null),image.getHeight(null));
    	g.drawImage(image,0,0,null);
    	g.dispose();
    	g=null;

		return ib;

	}


}
