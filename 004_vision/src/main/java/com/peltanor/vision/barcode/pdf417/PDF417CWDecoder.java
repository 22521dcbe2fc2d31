package com.peltanor.vision.barcode.pdf417;

import com.peltanor.vision.pdf417.PDF417Data;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;

/**
 * Decoder of the PDF417 codewords 
 * 
 */
public class PDF417CWDecoder
{
    //Mode latches and special codewords
    public static int LATCH_TO_TEXT               = 900;
    public static int LATCH_TO_BYTE               = 901; 
    public static int LATCH_TO_NUMERIC            = 902; 
    public static int SHIFT_TO_BYTE               = 913; 
    public static int READER_INITIALISATION       = 921; 
    public static int MACRO_TERMINATOR            = 922; 
    public static int MACRO_SEPARATOR             = 923; 
    public static int LATCH_TO_BYTE6              = 924; 
    public static int ECI_USER                    = 925; 
    public static int ECI_GENERAL                 = 926; 
    public static int ECI_CODEPAGE                = 927; 
    public static int MACRO_START                 = 928; 
    public static int[] NUMERIC_MODE_TERMINATORS  = 
    { 
        LATCH_TO_TEXT,
        LATCH_TO_BYTE,
        LATCH_TO_NUMERIC,
        LATCH_TO_BYTE6,
        MACRO_TERMINATOR,
        MACRO_SEPARATOR,
        MACRO_START
    };
    public static int[] BYTE_MODE_TERMINATORS     = NUMERIC_MODE_TERMINATORS; 
    public static int[] TEXT_MODE_TERMINATORS     = NUMERIC_MODE_TERMINATORS;
    
    protected String[] setMixed 
        = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", 
            "&", "\r", "\t", ",",":",
            "#","-",".","$","/","+","%","*","=","^",
            "PL", " ", "LL", "AL", "PS"    
          };

    protected String[] setPunctuation 
        = { ";", "<", ">", "@", "[", "\\", "]", "_", "‘", "~", "!",
            "\r", "\t", ",",":", "\n", "-", ".", "$", "/", "\"", "|", "*",
            "(",")", "?", "{", "}", "'","AL"         
          };

    protected String[] setUpperAlpha 
        = { 
               "A", "B", "C", "D", "E",
               "F", "G", "H", "I", "J",
               "K", "L", "M", "N", "O",
               "P", "Q", "R", "S", "T",
               "U", "V", "W", "X", "Y",
               "Z", " ", "LL", "ML", "PS" 
          };    

    protected String[] setLowerAlpha 
    = { "a", "b", "c", "d", "e",
        "f", "g", "h", "i", "j",
        "k", "l", "m", "n", "o",
        "p", "q", "r", "s", "t",
        "u", "v", "w", "x", "y",
        "z", " ", "AS", "ML", "PS"       
      };  
    
    //Character modes
    private static final int PDF_BINARY   = 0;
    private static final int PDF_TEXT     = 1;
    private static final int PDF_NUMERIC  = 2;

    //Submodes
    private static final int SUBMODE_UPPER  = 0;
    private static final int SUBMODE_LOWER  = 1;
    private static final int SUBMODE_MIXED  = 2;
    private static final int SUBMODE_PUNCTUATION = 3;    
        
    /**
     * Structured append (Macro PDF417) fields, indexed by the
     * PDF417Data.MACROPDF_* constants
     */
    public Object[] macroPDFFields = new Object[9]; 
    
	private boolean inArray(int[] a, int val)
	{
		for(int i=0; i<a.length; i++)
		{
			if(a[i]==val) return true;
		}
		return false;
	}    
   
	public static void main(String[] args)
	{
		PDF417CWDecoder decoder = new PDF417CWDecoder();
		int[] cw = { 61, 1, 63, 121, 211, 117, 1, 228, 33, 216, 117, 117, 627, 237, 627, 118, 32, 92, 92, 123, 843, 607, 607, 813, 830, 814, 835, 830,  829,  835,  830,  817,  830,  31,  211,  211,  830,  110,  230,  118,  87,  607,  603,  230,  857,  813,  607,  543,  859,  893,  894,  830,  230,  213,  607,  830,  913,  65,  1  };
		try
		{
			
			int[] result = decoder.decode(cw);
			byte[] bytes = new byte[result.length]; 
			System.out.println("result = ");
			for(int i=0; i<result.length; i++) 
			{   
				System.out.print(", "+result[i]);
				bytes[i] = (byte)result[i]; 
			}
			System.out.println("");
			System.out.println("Str= "+new String(bytes, "US-ASCII")); 

			int[] cw2 = { 10, 901, 82, 399, 748, 339, 234, 49, 50, 51, 738, 816 };
			result = decoder.decode(cw2);
			bytes = new byte[result.length]; 
			System.out.println("result = ");
			for(int i=0; i<result.length; i++) 
			{   
				System.out.print(", "+result[i]);
				bytes[i] = (byte)result[i]; 
			}
			System.out.println("");			

			int[] cw3 = { 22, 902, 868,766,590,147,477,220,528,74,552,194,800,556,438,134,634,15,369,753,194,900,786,591 };
			result = decoder.decode(cw3);
			bytes = new byte[result.length]; 
			System.out.println("result = ");
			for(int i=0; i<result.length; i++) 
			{   
				System.out.print(", "+result[i]);
				bytes[i] = (byte)result[i]; 
			}			
			System.out.println("");			
			
		}
		catch(Exception e)
		{
			e.printStackTrace(); 
		}
	}
	
	public int[] decode(int[] cws) throws InvalidCWException, DecodeCWException
	{ 
        int[] pointer = new int[1];
        pointer[0] = 1;  
		int outp    = 0;
		int[] output = new int[(cws.length*44)/15]; 		
		int mode     = PDF_TEXT;
		int codewordsCount = cws[0]; 
		int macroPDFField = -1;
		
		while(pointer[0] < codewordsCount && pointer[0] < cws.length) 
		{
			int cw = cws[pointer[0]];
			if(cw==LATCH_TO_NUMERIC) 
			{
				pointer[0] += 1; 
				int[] tmp = this.decodeNumeric(cws, pointer, codewordsCount);
				System.arraycopy(tmp, 0, output, outp, tmp.length);
				outp += tmp.length; 					
			}
			else if(cw==LATCH_TO_BYTE || cw==LATCH_TO_BYTE6) 
			{
				int[] tmp = this.decodeBinary(cws, pointer, codewordsCount);
				System.arraycopy(tmp, 0, output, outp, tmp.length);
				outp += tmp.length; 					
			}
			else if (cw==READER_INITIALISATION) 
			{
				pointer[0]++;
			}
			else if(cw==MACRO_START) 
			{
				pointer[0]++; //move past the 928
				
				macroPDFField = 0; 
				String fileID;
				
				if(pointer[0]+1 >= cws.length)
				{
					throw new InvalidCWException("Incomplete Macro PDF417 segment index");
				}
				int[] tmp = new int[2];
				tmp[0] = cws[pointer[0]++];
				tmp[1] = cws[pointer[0]++];
				
				int[] tmpp = new int[1]; tmpp[0] = 0; 
				macroPDFFields[PDF417Data.MACROPDF_SEGMENT] = this.fromBase900(tmp, tmpp, 2);
				
				fileID = "";
				while(pointer[0] < codewordsCount && pointer[0] < cws.length)
				{
					cw = cws[pointer[0]]; 
					if(cw==MACRO_SEPARATOR || cw == MACRO_TERMINATOR) break; 
					if(fileID.length()>0) fileID+="-";
					fileID+=cw;
					pointer[0]++;
				}
				macroPDFFields[PDF417Data.MACROPDF_FILEID]  = fileID;
			}
			else if(cw==MACRO_SEPARATOR) 
			{
				pointer[0]++; //move past the 923; 
				if(pointer[0] >= cws.length)
				{
					throw new InvalidCWException("Missing Macro PDF417 field descriptor");
				}
				int descriptor = cws[pointer[0]];
				pointer[0]++; 
				int field = descriptor + 2; 
				if(field < 0 || field >= macroPDFFields.length)
				{
					throw new InvalidCWException("Invalid Macro PDF417 field descriptor "+descriptor);
				}
				
				if(field==PDF417Data.MACROPDF_SEGMENT_COUNT || field==PDF417Data.MACROPDF_FILESIZE
						|| field == PDF417Data.MACROPDF_CHECKSUM || field == PDF417Data.MACROPDF_TIMESTAMP)
				{
					final String tmp = this.fromBase900(cws, pointer, codewordsCount);
					macroPDFFields[field] = tmp;
				}
				else
				{
					
					int[] tmp = this.decodeText(cws, pointer, codewordsCount);
					byte[] bytes = new byte[tmp.length]; 
					for(int h=0; h<tmp.length;h++) bytes[h] = (byte)tmp[h]; 
					try
					{
						macroPDFFields[field] = new String(bytes, "US-ASCII");
					}
					catch(UnsupportedEncodingException e)
					{
						e.printStackTrace(); 
					}					
				}
				
			}
			else if(cw==MACRO_TERMINATOR) 
			{
				pointer[0] ++;  
			}
			else if(cw==LATCH_TO_TEXT || pointer[0]==1) 
			{
				//Text is the default mode at the start of the symbol
				if(cw==LATCH_TO_TEXT) pointer[0]++;
				
				int[] tmp = this.decodeText(cws, pointer, codewordsCount);
				System.arraycopy(tmp, 0, output, outp, tmp.length);
				outp+=tmp.length; 					
			}
		}
		
		int[] result = new int[outp];
		System.arraycopy(output, 0, result, 0, outp);
		return result; 
		
	}
	
	private int[] decodeText(int[] cw, int[] pointer, int totalCws) throws InvalidCWException, DecodeCWException
	{
		int       p           = pointer[0];
		int       submode     = SUBMODE_UPPER;
		int       previousSubmode = SUBMODE_UPPER;
		boolean   shift       = false; 
		int       cword; 
		String    output = "";
		
		while(p<cw.length && p<totalCws)
		{
			cword = cw[p]; 
			if(inArray(TEXT_MODE_TERMINATORS, cword)) break; 
			if(cword == SHIFT_TO_BYTE) 
			{
				//Shift to byte the next codeword
				p++;
				if(p<cw.length && p<totalCws) 
				{
					output+=(char)cw[p]; 
					p++;
				}
				else
				{
					break; 
				}
				continue; 
			}
			else if(cword>=900)
			{
				throw new InvalidCWException("Codeword "+cword+" found in Text mode"); 
			}
			
			int[] chars = new int[2]; 
			chars[0] = (int)Math.floor((cword/30));
			chars[1] = cword%30;
			String[] set = null; 

			for(int i=0; i<chars.length; i++)
			{
				set = this.setUpperAlpha; 
				if(submode==SUBMODE_LOWER) set = this.setLowerAlpha;
				if(submode==SUBMODE_MIXED) set = this.setMixed;
				if(submode==SUBMODE_PUNCTUATION) set = this.setPunctuation; 
				
				//Get characters for submode
				String charac = set[chars[i]];
				
				//Switch submode
				if(charac.length()==2) 
				{
					if(charac.equals("LL")) submode=SUBMODE_LOWER; 
					if(charac.equals("AL")) submode=SUBMODE_UPPER;
					if(charac.equals("AS")) 
					{
						shift = true; 
						previousSubmode = submode;
						submode=SUBMODE_UPPER;
					}
					if(charac.equals("ML")) submode=SUBMODE_MIXED;
					if(charac.equals("PS")) 
					{
						if(i==1 && p+1<cw.length && cw[p+1]==913) 
						{	
							break; 
						}
						shift = true; 
						previousSubmode = submode;
						submode=SUBMODE_PUNCTUATION;
					}
					if(charac.equals("PL")) submode=SUBMODE_PUNCTUATION;
				}
				else
				{
					output+=charac; 
					if(shift)
					{
						shift = false; 
						submode = previousSubmode;
					}
				}
			}		
			p++; 
		}

		pointer[0] = p; 
		
		byte[] tmp;
		try
		{
			tmp = output.getBytes("US-ASCII");
		}
		catch(UnsupportedEncodingException e)
		{
			throw new DecodeCWException(e.getMessage()); 
		} 
		int[] itmp = new int[tmp.length]; 
		for(int i=0; i<tmp.length; i++) itmp[i] = tmp[i];
		return itmp;
	}
	
	
	private int[] decodeBinary(int[] cw, int[] pointer, int totalCws) throws InvalidCWException
	{
		BigInteger bcodeval; 
		int      p         = pointer[0];
		int      cword; 
		int[]    output    = new int[cw.length*2]; 
		int      oCounter  = 0; 
		boolean  haveMoreCW;
		int      binaryLatch = cw[pointer[0]];
		p++;
		int[]   bytes = new int[5];
		int     cwCounter = 0; 
		
		while(p<cw.length && p<totalCws)
		{
			cword = cw[p]; 
			if(inArray(BYTE_MODE_TERMINATORS, cword)) break;
			
			bytes[cwCounter] = cword;
			cwCounter++; 

			if(cwCounter==5) 
			{
				//Have more codewords? 
				haveMoreCW = true; 
				if(p+1<cw.length && p+1<totalCws) 
				{
					int nextcword = cw[p+1];
					if(this.inArray(BYTE_MODE_TERMINATORS, nextcword)) 
					{
						p++; 
						haveMoreCW = false; 
					}
				}
				else 
				{
					p++; 
					haveMoreCW = false;
				}
				if(!haveMoreCW && binaryLatch==LATCH_TO_BYTE) break;
					
				//Get the codeval
				bcodeval = BigInteger.valueOf(bytes[0]);
				System.out.println("");
				for(int h=1; h<5; h++)
				{
					bcodeval = bcodeval.multiply  (BigInteger.valueOf(900));
					bcodeval = bcodeval.add(BigInteger.valueOf(bytes[h]));
				}
				
				//Get the bytes from the codeval
			    for(int h=1; h<=6; h++)
			    {
			    	output[oCounter+(6-h)] = bcodeval.mod(BigInteger.valueOf(256)).intValue(); 
			    	bcodeval = bcodeval.divide(BigInteger.valueOf(256)); 
			    }
			    oCounter += 6;
			    cwCounter=0; 
			    
				if(!haveMoreCW && binaryLatch==LATCH_TO_BYTE6) break;

			}
			p++;
		}		
		
		//Check latch byte
		if(cwCounter==0 && binaryLatch!=LATCH_TO_BYTE6) 
		{
			throw new InvalidCWException("Latch should be LATCH_TO_BYTE6"); 
		}
		if(cwCounter!=0 && binaryLatch!=LATCH_TO_BYTE ) 
		{
			throw new InvalidCWException("Latch should be LATCH_TO_BYTE"); 
		}
					
		if(cwCounter>0 && binaryLatch==LATCH_TO_BYTE)
		{
			for(int i=0; i<cwCounter; i++)
			{
				output[oCounter++] = bytes[i]; 
			}
		}

		int[] result = new int[oCounter];
		for(int h=0; h<oCounter; h++) result[h] = output[h];
		pointer[0] = p; 
		return result; 		
	}


	private String fromBase900(int[] cws, int[] pointer, int cwsCounter)
	{
		BigInteger v = BigInteger.valueOf(0);
		while(pointer[0]<cwsCounter && pointer[0]<cws.length)
		{
			int cw  = cws[pointer[0]];
			if(cw==MACRO_SEPARATOR || cw == MACRO_TERMINATOR ) break; 
			v = v.multiply(BigInteger.valueOf(900)); 
			v = v.add(BigInteger.valueOf(cw)); 
			pointer[0]++; 
		}
		String s = v.toString();
		return s.substring(1);
	}
	
    private int[] decodeNumeric(int[] cw, int[] pointer, int totalCws) throws InvalidCWException, DecodeCWException
    {
        int       p         = pointer[0];
        int       cword; 
        String    output    = "";
        int       cwCounter = 0;
        BigInteger codeval2 = BigInteger.valueOf(0);
        
        while(p<cw.length && p<totalCws)
        {

            cword = cw[p]; 
            if(inArray(NUMERIC_MODE_TERMINATORS, cword)) break;

            codeval2  = codeval2.multiply(BigInteger.valueOf(900)); 
            codeval2  = codeval2.add(BigInteger.valueOf(cword));
            cwCounter++; 
            
            //Numeric data is grouped in blocks of up to 15 codewords
            if(cwCounter==15)
            {
            	System.out.println(codeval2.toString(10)); 
            	output += decodeDigits(codeval2);  
            	cwCounter = 0; 
            	codeval2 = BigInteger.valueOf(0); 
            }
            
            p++; 
        } 
        
        if(cwCounter>0)
        {
        	output += decodeDigits(codeval2); 
        }
        
        pointer[0] = p; 
       
        byte[] tmp;
        try
        {
            tmp = output.getBytes("US-ASCII");
        }
        catch(UnsupportedEncodingException e)
        {
            throw new DecodeCWException(e.getMessage());      
        }
        int[] itmp = new int[tmp.length]; 
        for(int i =0; i<tmp.length; i++) itmp[i] = tmp[i];
        return itmp;
    }
 
    private String decodeDigits(BigInteger codeval) 
    {
    	int rem; 
    	String s = "";
    	
		while(codeval.compareTo(BigInteger.valueOf(0))>0)
		{
			rem = codeval.mod(BigInteger.valueOf(10)).intValue(); 
			codeval = codeval.divide(BigInteger.valueOf(10)); 
			s = ""+rem+s; 
		}
		//Drop the leading digit
		return s.substring(1,s.length());
    }   
    
}
