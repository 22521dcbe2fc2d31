package com.peltanor.vision.pdf417;

import com.peltanor.vision.RImage;
import com.peltanor.vision.VisionException;
import com.peltanor.vision.barcode.pdf417.DecodeCWException;
import com.peltanor.vision.barcode.pdf417.InvalidCWException;
import com.peltanor.vision.barcode.pdf417.PDF417Area;
import com.peltanor.vision.barcode.pdf417.PDF417CWDecoder;
import com.peltanor.vision.barcode.pdf417.PDF417Decoder;
import com.peltanor.vision.barcode.pdf417.ScanCodeword;
import com.peltanor.vision.barcode.pdf417.ScanLine;
import com.peltanor.vision.barcode.pdf417.rs.PDF417RS;
import com.peltanor.vision.recognition.Barcode1DFinder;
import com.peltanor.vision.recognition.Barcode1DObject;
import com.peltanor.vision.recognition.BarsReader;
import com.peltanor.vision.recognition.ImageObject;
import com.peltanor.vision.recognition.Line;
import com.peltanor.vision.recognition.LineWalker;
import com.peltanor.vision.recognition.PAVectorizer;
import com.peltanor.vision.recognition.Point;
import com.peltanor.vision.recognition.VectorizedImage;
import com.peltanor.vision.util.DebugFrame;
import com.peltanor.vision.util.Histogram;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Vector;

public class PDF417Reader {
    public boolean applyContrast=System.getProperty("com.peltanor.vision.contrast","0").equals("1");
    /**
     * Sized 90 by 90 because scanArea rejects symbols with more than 90 rows or columns, and
     * processScanLine stops a line once its row or column index reaches 90.
     */
    ScanCodeword[][] cwArray=new ScanCodeword[90][90];
    ScanCodeword cwArrayRowsDiv = new ScanCodeword();
    ScanCodeword cwArrayRowsMod = new ScanCodeword();
    ScanCodeword cwArrayCols = new ScanCodeword();
    ScanCodeword ecLevel = new ScanCodeword();
    double barcodeWidthCorrection = 0;
    boolean removeNoise = false;
    private int[] STOP_CHAR={7,1,1, 3,1,1,1,2,1};
    private int[] START_CHAR={8,1,1,1,1,1,1};
    private int[] STOP_CHAR_REVERSE={1,2,1,1,1,3,1,1, 7};
    private int[] START_CHAR_REVERSE={1,1,1,1,1,1, 8};

    /**
     * Relative tolerance when matching start and stop elements. At 0.5, a 1-module element passes
     * only when it measures strictly between 0.5 and 1.5 units.
     */
    private double startStopAllowance=0.50;
    Hashtable corruptScanLines = new Hashtable();
    ArrayList[] colPositions = new ArrayList[31];
    private boolean debug=(System.getProperty("com.peltanor.vision.debug","0")).equals("1");
    public boolean verbose = false;
    public boolean isBWImage = false;

    public PDF417Data[] read(RImage inputImage) throws VisionException {
        Vector result = new Vector();
        RImage bwImage=null;
        
        // The stretched pixels are written back into inputImage, so the black-and-white conversion
        // below sees the stretched contrast.
        if(applyContrast) {
         
        	// Load the pixels before computing the histogram
        	inputImage.initializePixels();
        	
        	// Stretch the histogram
        	Histogram hist=new Histogram(inputImage);
        	hist.stretch();
    	
        	// Stretch the original image.
        	inputImage.memoryToImage();
        	
            
        }
        
        if (!isBWImage) {

        	// Convert to B&W
        	bwImage = inputImage.toBackWhite();
        
        	
        }
        else {
        	bwImage = inputImage;
        }
        // From here on only bwImage is used. When isBWImage is set, this is the caller's own
        // image, and removeWhiteNoise may alter it.
        inputImage=null;
        bwImage.initializePixels();

        if (removeNoise) bwImage.removeWhiteNoise();

        // ------------- Vectorize the B&W image ------------------
        PAVectorizer vect = new PAVectorizer();

        VectorizedImage vi = vect.vectorize(bwImage, true, true);

        if (debug) {
            Line[] lines = vi.getLinesAsArray();

            DebugFrame.defaultInstance.show(bwImage, lines, "Vectorized ");
        }


        Vector candidateAreas = findPDF417(bwImage, vi);
        
        // Scan barcodes
        for(int i=0;i<candidateAreas.size();i++) {
            PDF417Data data = scanArea(bwImage, (PDF417Area)candidateAreas.elementAt(i));
            if (data!=null) result.add(data);
        }
        PDF417Data[] a = new PDF417Data[result.size()];
        for (int i = 0; i < a.length; i++) {
            a[i] = (PDF417Data)result.elementAt(i);
        }
        return a;


    }    
    

    public PDF417Area[] findBarcodesCandidates(RImage inputImage) throws VisionException {
        Vector result = new Vector();
        RImage bwImage=null;
        
        if(applyContrast) {
         
        	// Load the pixels before computing the histogram
        	inputImage.initializePixels();
        	
        	// Stretch the histogram
        	Histogram hist=new Histogram(inputImage);
        	hist.stretch();
    	
        	// Stretch the original image.
        	inputImage.memoryToImage();
        	
            
        }
        
        if (!isBWImage) {

        	// Convert to B&W
        	bwImage = inputImage.toBackWhite();
        
        	
        }
        else {
        	bwImage = inputImage;
        }
        inputImage=null;
        bwImage.initializePixels();



        // ------------- Vectorize the B&W image ------------------
        PAVectorizer vect = new PAVectorizer();

        VectorizedImage vi = vect.vectorize(bwImage, true, true);

        if (debug) {
            Line[] lines = vi.getLinesAsArray();

            DebugFrame.defaultInstance.show(bwImage, lines, "Vectorized ");
        }


        Vector candidateAreas = findPDF417(bwImage, vi);
        PDF417Area[] a = new PDF417Area[candidateAreas.size()];
        for (int i = 0; i < candidateAreas.size(); i++) {
            a[i] = (PDF417Area)candidateAreas.elementAt(i);
        }
        
        return a;


    }    
    
    private PDF417Data scanArea(RImage image, PDF417Area area) {

        // These fields are shared by every area, so all per-symbol state is reset here. One reader
        // must not scan two areas at the same time.
        corruptScanLines.clear();
        cwArray=new ScanCodeword[90][90];
        barcodeWidthCorrection = 0;
        for(int i=0;i<cwArray.length;i++)
            for(int j=0;j<cwArray[i].length;j++)
                cwArray[i][j]=new ScanCodeword();

        ecLevel = new ScanCodeword();
        cwArrayCols = new ScanCodeword();
        cwArrayRowsDiv = new ScanCodeword();
        cwArrayRowsMod = new ScanCodeword();

        for(int i=0;i<colPositions.length;i++) colPositions[i]=new ArrayList();

        LineWalker walker1 = new LineWalker(area.startBar);

        Point p1,p2;

        int debugCounter=0;

        for(p1=walker1.getNextPoint();p1!=null;p1=walker1.getNextPoint()) {
            debugCounter++;
            // Each scan line runs from a point on the start bar, perpendicular to it, to where it
            // meets the end bar.
            p2=area.startBar.getPerp(p1,50).getIntersect(area.endBar);
            Line scanLine = new Line(p1,p2);
            if (debug) System.out.println("Scan line number "+debugCounter);
            processScanLine(image, scanLine, area.barcodeWidthCorrection);
        }

            // Symbol size from the row indicators
            int rows = cwArrayRowsDiv.getValue()*3+cwArrayRowsMod.getValue()+1;
            int cols = cwArrayCols.getValue();

            // The row count comes from two indicator votes. For example, RowsDiv 4 and RowsMod 2
            // give 4*3+2+1 = 15 rows.
            if (rows<3 || cols<=0) {
                if (verbose || debug) System.out.println("Too few rows/cols");
                return null;
            }
            if (rows>90 || cols>90) {
                if (verbose || debug) System.out.println("Too many rows/cols");
                return null;
            }
            // The error-correction level L gives 2^(L+1) EC codewords. For example, level 2 gives
            // 8.
            int ecLen = (int)(Math.pow(2,ecLevel.getValue()+1));
            if (ecLen>rows*cols) {
                if (verbose || debug) System.out.println("EcLen too long");
                return null;
            }


            double barcodeWidth = area.endBar.getDistance(new Point(area.startBar.x1,area.startBar.y1));
            // The 4 extra columns are the start pattern, the left row indicator, the right row
            // indicator and the stop pattern. For example, a width of 500 px with 6 data columns
            // gives 50 px per column.
            double expectedColumnWidth = barcodeWidth/(cols+4);

            int[] mediansColPos = new int[colPositions.length];
            for(int i=0;i<colPositions.length;i++) {
                Collections.sort(colPositions[i]);
                if (colPositions[i].size()>0)
                    mediansColPos[i]= ((Integer)colPositions[i].get(colPositions[i].size()/2)).intValue();
            }

            // Fix corrupt scanlines => they go directly to this codeword
            String s;
            Vector lines; ScanLine line; int colPositionMedian;
            int E[]; int cluster; int codeword;
            int positionIndex;

            boolean debugcw =(verbose || debug);

            for(int r=0;r<rows;r++) {
                if (debugcw) System.out.println("");
                s="";
                for(int col=0;col<cols;col++) {
                    if (debugcw) s+=" "+cwArray[r][col];
                }
                System.out.print(s);
            }

            for(int r=0;r<rows;r++) {
                for(int col=0;col<cols;col++) {
                    if (cwArray[r][col].getValue()==-1) {
                        // Let's see if we can correct at least some errors
                        lines = (Vector)corruptScanLines.get(new Integer(r));
                        // Only scan lines that stayed inside one row and then hit a bad symbol are
                        // stored, so every stored line belongs to row r alone.
                        if (lines!=null) {
                            for(int l=0;l<lines.size();l++) {
                                line=(ScanLine)lines.elementAt(l);
                                colPositionMedian=mediansColPos[col];
                                // The median start position seen for this column anchors the
                                // search. An edge only counts if it lies within half a column of
                                // it, for example 25 px when columns are 50 px wide.
                                positionIndex=0;

                                // Find closest W2B position that are in the line
                                for(int i=0;i<line.counter;i++)
                                    if (Math.abs(line.positions[positionIndex]-colPositionMedian)>Math.abs(line.positions[i]-colPositionMedian) && line.typeOfEdge[i]==ScanLine.W2B)
                                        positionIndex=i;

                                // Is the closest good enough?
                                if (Math.abs(line.positions[positionIndex]-colPositionMedian)<expectedColumnWidth/2) {
                                    E = getSymbol(line.eDistances, line.positions,positionIndex);
                                    cluster = getCluster(E);
                                    // Only clusters 0, 3 and 6 are valid, and dividing by 3 turns
                                    // them into 0, 1 and 2. The stored line's row is already
                                    // known, so the cluster is not checked against r. A forced
                                    // value replaces whatever the cell held.
                                    if (cluster==3 || cluster==6 || cluster==0) {
                                        cluster=cluster/3;
                                        codeword=getCodeword(E,cluster);
                                        setArrayCW(codeword,r,col, true);
                                        if (verbose || debug) System.out.println("Correcting codeword ("+r+","+col+") = "+codeword);
                                        break; // Use the first correct looking codeword
                                    }
                                }
                            }
                        }
                    }
                }
            }

            int missing=0;
            for(int r=0;r<rows;r++)
                for(int col=0;col<cols;col++)
                    if (cwArray[r][col].getValue()==-1) missing++;

            // A missing codeword is stored as 0 at an unknown position, so each one uses up the
            // correction capacity of two EC codewords. For example, 8 EC codewords tolerate at
            // most 4 missing.
            if (missing>ecLen/2) {
                if (verbose || debug) System.out.println("Too many unknown codewords "+missing+">"+(ecLen/2));
                return null;
            }            

            // Codewords are laid out row by row, matching the symbol's reading order. Data comes
            // first and the ecLen EC codewords come last.
            int[] cws = new int[rows*cols];
            int i=0;

            if (debugcw) System.out.println("\nNew codewords ");
            for(int r=0;r<rows;r++) {
                if (debugcw) System.out.println("");
                s="";
                for(int col=0;col<cols;col++) {
                    if(cwArray[r][col].getValue()!=-1)
                        cws[i++]=cwArray[r][col].getValue();
                    else
                        cws[i++]=0;
                    if (debugcw) s+=" "+cwArray[r][col];
                }
                System.out.print(s);
            }

            PDF417RS rs = new PDF417RS();
            int rsResult=0;
            try {
                // If decode throws, rsResult becomes -1 and decoding still continues with cws.
                rsResult = rs.decode(cws,ecLen);
            }
            catch(Exception e) {
                rsResult=-1;
                e.printStackTrace();
            }

            if (verbose || debug) System.out.println("\nRS result="+rsResult);

            // Only the leading rows*cols-ecLen entries are data. The trailing EC codewords are
            // dropped before the data is decoded.
            int[] correctedCWS = new int[cws.length-ecLen];
            for(i=0;i<correctedCWS.length;i++) {
                
                correctedCWS[i] = cws[i];
            }

            if (debugcw) {
                System.out.print("\nCorrected CW=");
                for(i=0; i<correctedCWS.length; i++)
                    System.out.println(" "+correctedCWS[i]);
                System.out.print("\n");
            }



            // Decode the data codewords

            PDF417CWDecoder decoder = new PDF417CWDecoder();
            try {
                int[] result = decoder.decode(correctedCWS);
                // The position reported is the first endpoint of the start bar. ecLen/2 is the
                // number of missing codewords that was tolerated.
                PDF417Data data = new PDF417Data(result, (int)area.startBar.x1, (int)area.startBar.y1, decoder.macroPDFFields,rsResult, ecLen/2);
                return data;
            }
            catch(InvalidCWException e) {
                if (debug) e.printStackTrace();
                return null;
            }
            catch(DecodeCWException e) {
                if (debug) e.printStackTrace();
                return null;
            }

    }

    /**
     * With force, the value replaces the cell through setValue. Without it, the value goes through
     * addValue.
     */
    private void setArrayCW(int cw, int row, int col, boolean force) {
        if (!force)
            cwArray[row][col].addValue(cw);
        else
            cwArray[row][col].setValue(cw);
    }

    private void processScanLine(RImage image, Line line, double barcodeWidthCorrection) {
        ScanLine scanLine = new ScanLine(image,line, barcodeWidthCorrection);

        // With fewer than 32 edges there is no room for the start pattern, an indicator and data
        // symbols.
        if (scanLine.counter<32) return;

        boolean symbolOK=true;
        // The first 8 edges belong to the start pattern. Every symbol after it spans 8 edges: 4
        // bars and 4 spaces.
        int pointer = 8;
        int E[] = getSymbol(scanLine.eDistances, scanLine.positions, pointer); pointer+=8;
        int cluster = getCluster(E);

        // A raw cluster of 0, 3 or 6 maps to 0, 1 or 2. Any other value means the left indicator
        // is unreadable, and the whole line is discarded.
        if (cluster==3) cluster=1;
        else if (cluster==6) cluster = 2;
        else if (cluster==0) cluster = 0;
        else
            return;

        int codeword = getCodeword(E,cluster);
        // The left indicator codeword encodes the row group as codeword/30, and the cluster picks
        // the row inside that group. For example, codeword 95 in cluster 1 gives row 3*3+1 = 10.
        int startRow = (int)Math.floor(codeword/30);
        startRow*=3; int startRowBase=startRow;
        int currentCluster = cluster;
        int currentRowOffset = cluster;

        if (codeword!=-1) {
            if (cluster==2) cwArrayCols.addValue((codeword%30)+1);
            // What the indicator's codeword%30 means depends on the cluster: in cluster 0 it is
            // the row-count quotient, in cluster 1 the row-count remainder plus the EC level times
            // 3, and in cluster 2 the column count minus 1.
            if (cluster==1) { cwArrayRowsMod.addValue(codeword%30%3); ecLevel.addValue((int)Math.floor((codeword%30)/3)); }
            if (cluster==0) cwArrayRowsDiv.addValue(codeword%30);
        }

        startRow+=cluster;


        int[] cws = new int[90];
        int[] clusters= new int[90];
        int cwsp=0;

        int col = 0;
        boolean pdfRowCrossing = false;
        boolean someError = false;

        // getSymbol reads positions[pointer+8], so a full 8 edges past pointer must exist.
        while(pointer+8<=scanLine.counter) {
            symbolOK=true;
            int currentPosition = scanLine.positions[pointer];
            E = getSymbol(scanLine.eDistances, scanLine.positions,pointer);pointer+=8;
            cluster = getCluster(E);
            if (cluster==3) cluster=1;
            else if (cluster==6) cluster = 2;
            else if (cluster==0) cluster = 0;
            else
            {
                symbolOK=false;

                // We had an error, stop reading this line
                someError=true;
                break;
            }

            if (symbolOK) {
                codeword = getCodeword(E,cluster);
                clusters[cwsp]=cluster;
                cws[cwsp++]=codeword;

                colPositions[col].add(new Integer(currentPosition));

                // Store codeword in array
                // the row depends on the cluster type
                int r = -1;
                // Rows cycle through clusters 0, 1 and 2. A change of cluster means a slanted line
                // has crossed into the next or the previous row.
                if (currentCluster==cluster) {
                    r = startRowBase+currentRowOffset;
                }
                else {
                    // Only a single cluster step is recognised. A mismatch that fits neither
                    // direction leaves r at -1, and that codeword is not stored.
                    pdfRowCrossing=true;
                    int step=0;
                    if (currentCluster==0 && cluster==1) { step=1; }
                    if (currentCluster==1 && cluster==2) { step=1; }
                    if (currentCluster==2 && cluster==0) { step=1; }

                    if (currentCluster==0 && cluster==2) { step=-1; }
                    if (currentCluster==1 && cluster==0) { step=-1; }
                    if (currentCluster==2 && cluster==1) { step=-1; }
                    // This row contains valid CW and a transition
                    // Move to next row according to pdf417 rules
                    if (step!=0) {
                        currentCluster=cluster;
                        currentRowOffset+=step;
                        r = startRowBase+currentRowOffset;
                    }
                }

                // Check row and column are valid
                if (r>=90 || col>=90) return;
                if (r>=0 && col>=0) setArrayCW(codeword,r,col, false);
            }
            else {
                if (debug) System.out.println("Wrong symbol");
                clusters[cwsp]=-1;
                cws[cwsp++]=-1;
            }
            col++;
        }

        // Only lines that stayed in one row can be reused for repair, because every position on
        // them belongs to a known row.
        if (!pdfRowCrossing && someError) {
            // Store corrupt scan line
            Vector v=(Vector)corruptScanLines.get(new Integer(startRowBase+currentRowOffset));
            if (v==null) {
                v=new Vector();
                corruptScanLines.put(new Integer(startRowBase+currentRowOffset), v);
            }
            v.add(scanLine);
        }

        cwsp--;

        // At least 4 symbols must have been read before the last one is treated as the right
        // indicator.
        if (cwsp>=3) {
            // Last codeword read is the right row indicator;
            // in cluster 0 it carries the column count

            codeword = cws[cwsp];
            cluster = clusters[cwsp];

            int endRow = (int)Math.floor(codeword/30);
            endRow+=cluster;

            if (cluster==0 && codeword!=-1) cwArrayCols.addValue((codeword%30)+1);

        }
    }

     private int getCodeword(int[] Es, int cluster) {

        // Every E entry is one digit, so the six entries form a key that is looked up in the
        // cluster's table. The table index is the codeword.
        String s = ""+Es[0]+Es[1]+Es[2]+Es[3]+Es[4]+Es[5];
        if (s.length()>6) return -1;

        for(int i=0;i<PDF417Decoder.E_DISTANCES[cluster].length;i++) {
            if (PDF417Decoder.E_DISTANCES[cluster][i].equals(s)) return i;
        }

        return -1;
    }

    private int getCluster(int[] Es) {
       // Values 0, 3 and 6 are the three valid PDF417 clusters. The +9 keeps the result of %
       // non-negative.
       return (Es[0]-Es[1]+Es[4]-Es[5]+9)%9;
    }

    private int[] getSymbol(int[] eDistances, int[] positions, int pointer) {
        // The codeword width in pixels covers 17 modules.
        int p = positions[pointer+8]-positions[pointer];
        int[] es = new int[6];
        for(int i=0;i<6;i++)
            es[i]=eDistances[pointer+i];

        // Each edge distance is rounded to the nearest whole number of modules from 2 to 9. For
        // example, with p=170 (10 px per module), 35 px becomes 4. A distance outside that range
        // stays 0.
        int Es[] = new int[6];
        for(int i=0;i<6;i++)
            for (int j=1;j<=8;j++)
                if ((j+0.5)*p/17<=es[i] && es[i]<(j+1.5)*p/17)
                    Es[i]=j+1;

        return Es;

    }

    private void processCW(int[] widths) {

        int e1 = widths[0]+widths[1];
        int e2 = widths[1]+widths[2];
        int e3 = widths[2]+widths[3];
        int e4 = widths[3]+widths[4];
        int e5 = widths[4]+widths[5];
        int e6 = widths[4]+widths[5];

        int p = widths[0]+widths[1]+widths[2]+widths[3]+widths[4]+widths[5];

        int[] es = new int[]{e1,e2,e3,e4,e4,e5,e6};

        int Es[] = new int[6];
        for(int i=0;i<=6;i++)
            for (int j=1;j<=8;j++)
                if ((j+0.5)*p/17<=es[i] && es[i]<(j+1.5)*p/17)
                    Es[i]=j+1;

        int cluster = (Es[0]-Es[1]+Es[4]-Es[5]+9)%9;

    }

    public Vector findPDF417(RImage image, VectorizedImage vi) throws VisionException {
        Vector candidateAreas = new Vector();

        Barcode1DFinder finder = new Barcode1DFinder();
        finder.minbars=4;
        finder.supportBrokenBars=false;

        // ------------ Read the Barcode bars widths in pixels -------
        // Use the BarsReader and  convert bars to widths
        BarsReader barReader=new BarsReader();

        Vector barcodes = finder.findBarcodes(vi, image, true);

        for(int i=0;i<barcodes.size();i++) {
            Barcode1DObject bc = (Barcode1DObject)barcodes.elementAt(i);
            double[] widths = barReader.convertBarsToWidths(BarsReader.ALG_AREAS,image, bc);
            bc.setWidths(widths);
            bc.setFlag(0);
        }

        int FLAG_START = 1;
        int FLAG_STOP = 2;
        int FLAG_START_REV = 4;
        int FLAG_STOP_REV = 8;

        // Find start and end bar candidates
        for(int i=0;i<barcodes.size();i++) { //Foreach start candidate
            Barcode1DObject bc = (Barcode1DObject)barcodes.elementAt(i);
            double[] widths = bc.getWidths();

            if (debug) {
                System.out.println("Candidate bars width: ");
                for(int j=0;j<widths.length;j++)
                    System.out.print(" "+widths[j]);
                System.out.println("");
            }

            if (debug) try { DebugFrame.defaultInstance.show(image, bc.getBarsArray(), "Candidate "+i); } catch(Exception e) { e.printStackTrace(); }

            // The start pattern is matched on its first six entries only.
            if (isMatchPattern(bc, widths, START_CHAR,START_CHAR.length-1,0)) {
                bc.setFlag(bc.getFlag()|FLAG_START);
            }

            // A reversed stop pattern at the front means the symbol is seen rotated by 180
            // degrees.
            if (isMatchPattern(bc, widths, STOP_CHAR_REVERSE,STOP_CHAR_REVERSE.length,0)) {
                bc.setFlag(bc.getFlag()|FLAG_STOP_REV);
            }


            // The stop pattern is tried at two offsets from the end, and either match sets
            // FLAG_STOP.
            if (isMatchPattern(bc, widths, STOP_CHAR,STOP_CHAR.length,widths.length-9)) {
                bc.setFlag(bc.getFlag()|FLAG_STOP);
            }

            if (isMatchPattern(bc, widths, STOP_CHAR,STOP_CHAR.length,widths.length-7)) {
                bc.setFlag(bc.getFlag()|FLAG_STOP);
            }

            if (isMatchPattern(bc, widths, START_CHAR_REVERSE,START_CHAR_REVERSE.length,widths.length-7)) {
                bc.setFlag(bc.getFlag()|FLAG_START_REV);
            }

        }

        // Find matching barcodes
        for(int i=0;i<barcodes.size();i++) { //Foreach start candidate, find a stop
            Barcode1DObject bc = (Barcode1DObject)barcodes.elementAt(i);

            if ((bc.getFlag()&FLAG_START)!=0) {
                for(int j=0;j<barcodes.size();j++) {
                    Barcode1DObject bc2 = (Barcode1DObject)barcodes.elementAt(j);
                    if ((bc2.getFlag()&FLAG_STOP)!=0) {
                        Line firstBar = ((ImageObject)bc.bars.get(0)).getPA();
                        Line lastBar = ((ImageObject)bc2.bars.get(bc2.bars.size()-1)).getPA();

                        // The start and stop bars must be parallel within 5 degrees and aligned
                        // within a tolerance of 0.40.
                        if (compareAngles(firstBar.getAngle(),lastBar.getAngle(),5) && firstBar.isCenterAligned(lastBar, 0.40)) {
                            // Point in the right direction
                            Line l1 = new Line(new Point(firstBar.x1,firstBar.y1), new Point(lastBar.x1,lastBar.y1));
                            Line l2 = new Line(new Point(firstBar.x1,firstBar.y1), new Point(lastBar.x2,lastBar.y2));

                            // This flips lastBar so that its first endpoint is the one nearer
                            // firstBar's first endpoint. Both bars then run the same way, and the
                            // scan lines stay parallel.
                            if (l1.getLength()>l2.getLength()) lastBar = new Line(new Point(lastBar.x2, lastBar.y2),new Point(lastBar.x1, lastBar.y1));
                            candidateAreas.add(new PDF417Area(firstBar,lastBar,false, (bc.pdf417BarcodeWidthCorrection+bc2.pdf417BarcodeWidthCorrection)/2.0));
                            
                            if (debug) DebugFrame.defaultInstance.show(image, new Line[] {firstBar,lastBar}, "PDF417 Area "+i);
                        }
                        
                    }
                }
            }
        }

        for(int i=0;i<barcodes.size();i++) { //Foreach reverse stop candidate, find a reverse start
            Barcode1DObject bc = (Barcode1DObject)barcodes.elementAt(i);

            if ((bc.getFlag()&FLAG_STOP_REV)!=0) {
                for(int j=0;j<barcodes.size();j++) {
                    Barcode1DObject bc2 = (Barcode1DObject)barcodes.elementAt(j);
                    if ((bc2.getFlag()&FLAG_START_REV)!=0) {

                        Line lastBar=((ImageObject)bc.bars.get(0)).getPA();
                        Line firstBar = ((ImageObject)bc2.bars.get(bc2.bars.size()-1)).getPA();

                        // Here the stop candidate sits on the left. The reversed pair is accepted
                        // with a looser alignment tolerance of 0.5 and is not reoriented.
                        if (compareAngles(firstBar.getAngle(),lastBar.getAngle(), 5) && firstBar.isCenterAligned(lastBar, 0.5)) {
                            candidateAreas.add(new PDF417Area(firstBar,lastBar,true, (bc.pdf417BarcodeWidthCorrection+bc2.pdf417BarcodeWidthCorrection)/2.0));
                            if (debug) DebugFrame.defaultInstance.show(image, new Line[] {firstBar,lastBar}, "PDF417 Area "+i);
                        }
                    }
                }
            }
        }

        return candidateAreas;
    }


    /**
     * Lines have no direction, so angles 180 degrees apart also match. For example, 2 and 181
     * match because 182-181 < 5.
     */
    private boolean compareAngles(double a1, double a2, double diff) {
        if (Math.abs(a1-a2)<diff) return true;
        double tmp = a1+180;
        if  (tmp>360) tmp-=360;
        if (Math.abs(tmp - a2)<diff) return true;
        tmp = a2+180;
        if (tmp>360) tmp-=360;
        if (Math.abs(a1 - tmp)<diff) return true;

        return false;
    }

    private boolean isMatchPattern(Barcode1DObject bc, double[] widths, int[] pattern, int patternLen, int baseIndex) {
        if (baseIndex<0) return false;
        // The pattern may overhang the end of widths by up to 2 elements, and those count as
        // misses. With the 9-element stop pattern and 2 missing, 7/9 = 0.78 still passes.
        if (baseIndex+patternLen>widths.length+2) return false;

        double wunit=0,bunit=0;
        int wcounter=0, bcounter=0;
        boolean bar=true;

        // Get normalized BW unit
        for(int i=0;i<patternLen && baseIndex+i<widths.length;i++) {
            if( pattern[i]==1) {
                if(!bar) {
                    ++wcounter;
                    wunit+=widths[baseIndex+i];
                }
                else  {
                    ++bcounter;
                    bunit+=widths[baseIndex+i];
                }
            }
            bar=!bar;
        }
        // Bars and spaces each get their own unit, taken from their 1-module elements, because ink
        // spread makes bars measure wider than spaces.
        wunit/=wcounter;
        bunit/=bcounter;

        int hits=0;

        // Compare bar sizes with reference pattern
        double unit;
        bar=true;

        for(int i=0;i<patternLen && baseIndex+i<widths.length;i++) {
            unit=wunit;
            if (bar) unit=bunit;

            double barw = widths[baseIndex+i]/unit; // Width measured in units
            double min, max;
            min = pattern[i]-pattern[i]*startStopAllowance;
            max = pattern[i]+pattern[i]*startStopAllowance;
            // A 3-module element at either end has only a lower bound.
            if ((i==0 || i==patternLen-1) && pattern[i]==3) {
                if (barw>=min) hits++;
            }
            else
                if(barw>min && barw<max)
                    hits++;

            bar=!bar;
        }

        double confidence = ((double)hits)/patternLen;
        // At least 75% of the pattern's elements must fall within tolerance.
        if (confidence<0.75) return false;

        // This is half the difference between the space unit and the bar unit. For example, wunit
        // 4 and bunit 6 give -1. It is averaged over the start and stop pair and passed to
        // ScanLine.
        bc.pdf417BarcodeWidthCorrection=(wunit - bunit)/2.0;

        return true;
    }

    public boolean isRemoveNoise() {
        return removeNoise;
    }

    public void setRemoveNoise(boolean removeNoise) {
        this.removeNoise = removeNoise;
    }

    public double getStartStopAllowance() {
        return startStopAllowance;
    }

    public void setStartStopAllowance(double startStopAllowance) {
        this.startStopAllowance = startStopAllowance;
    }
}
