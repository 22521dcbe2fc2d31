package com.peltanor.vision.barcode.pdf417;

import com.peltanor.vision.RImage;
import com.peltanor.vision.recognition.Line;
import com.peltanor.vision.recognition.LineWalker;
import com.peltanor.vision.recognition.Point;

/**
 * Records the black/white edges along one image line as distances between edges of the same type.
 */
public class ScanLine {

	
	
	Line line;
	RImage image;
	
	/** Distance from the previous edge of the same type, in walked points */
	public int[] eDistances;
	
	/** Position of the edge from where the measurement was taken */
	public int[] positions;

	public int[] typeOfEdge;
	
	/** Amount of edges detected in this scan */
	public int counter;
	
	
	/** Type of edge Black->White */
	public static int B2W=0;

	/** Type of edge White->Black */
	public static int W2B=1;

	
	/**
	 * Correction applied to the barcode width
	 */
	public double barcodeWidthCorrection=0;
	

	
	public  ScanLine(RImage im, Line scanLine, double correction) {
		image=im;
		line=scanLine;
		// Stored only; nothing in this class applies it.
		barcodeWidthCorrection=correction;
		
		init();
	}

	
	

	private void init() {
		// counter indexes all three arrays together. Each walked point after the first adds at most
		// one edge, so they are sized to the line length.
		eDistances=new int[(int)line.getLength()];
		positions=new int[eDistances.length];
		typeOfEdge=new int[eDistances.length];
		
		
		
		
		Point p;
		int pointerCounter=0;
		
		int lastColor=RImage.FOREGROUND;
		int lastBWEdge=0;
		int lastWBEdge=0;
		
		LineWalker walker = new LineWalker(line);
		
		p=walker.getNextPoint();

		
		while(p!=null){
			 // Points are counted from 1, and positions and distances are in walked points.
			 pointerCounter++;
			 int color=image.getPixel(p);
			 
			 if(lastColor==RImage.FOREGROUND && color==RImage.BACKGROUND){
				 
				 // lastColor starts as FOREGROUND, so the first transition is always B2W. With
				 // counter still 0, it only sets lastBWEdge and is not recorded.
				 if(counter>0){
					 // For example, B2W edges at points 3 and 10 store distance 7 at position 3.
					 eDistances[counter]=pointerCounter-lastBWEdge;
					 typeOfEdge[counter]=B2W;
					 positions[counter++]=lastBWEdge;
				 }
				 
				 lastBWEdge=pointerCounter;

				 
			 }

			 if(lastColor==RImage.BACKGROUND && color==RImage.FOREGROUND){
				 // W2B has no such guard, so the first W2B edge is measured from point 0.
				 eDistances[counter]=pointerCounter-lastWBEdge;
				 typeOfEdge[counter]=W2B;
				 positions[counter++]=lastWBEdge;
				 lastWBEdge=pointerCounter;
			 }
			 
			 lastColor=color;
			 p=walker.getNextPoint();
		}

	}
}
