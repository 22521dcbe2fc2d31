package com.peltanor.vision.barcode.pdf417.rs;

public class PDF417RS
{
int prime=929; /* Prime number for Galois Field */
int[] alphaTo = new int[prime+1];
int[] indexOf = new int[prime+1];
GField gf;

public PDF417RS() {
	gf=new GField(929,3);
}

public PDF417RS(int mm, int eleCount, int[] pp) {
	gf=new GField(eleCount,2,mm,pp);
}

/* Decoding procedure for Reed - Solomon codes. */

public int decode(int[] rec_parm,int ECLen){
	int ARRAYSIZE=rec_parm.length+1;
	int[] lambdaVector= new int[ARRAYSIZE];          /* Lambda   from Berlekamp-Massey */
	int[] B = new int[ARRAYSIZE];                /* Auxiliary polynomial for Berlekamp-Massey */
	int[] S2 = new int[ECLen+1];                 /* Syndromes */
	int x;
	int L;
	int i;
	int evalAlfa;
	boolean ERROR;
	GFPolynomial dataPol,lambdaPoly,BPoly,SPoly;

	ERROR=false;

	for(x=1;x<=ECLen;x++) {
          S2[x] = 0;
	}

// Reverse the received data, because the data polynomial in PDF417 is reversed
	int []irec=new int[rec_parm.length];
	for(x=0;x<rec_parm.length;x++){
		irec[x]=rec_parm[rec_parm.length-(x+1)];
	}

	dataPol=new GFPolynomial(irec,gf);

	for(i=1;i<=ECLen;i++) {
		evalAlfa=gf.alphaTo[i];
		S2[i] = dataPol.eval(evalAlfa);
	}

	for(i=1;i<=ECLen;i++) {
          if(S2[i] != 0) {
            ERROR = true;
          }
	}

	// Returns 0 when all syndromes are zero; rec_parm is left unchanged.
	if(ERROR == false) {
	  System.out.println("No errors detected");
	  return(0);
	}


    /* Need to find the polynomial lambda and the
       error evaluation polynomial omega. */

    /* Berlekamp-Massey algorithm */
	lambdaVector = new int[ECLen+1];          /* Lambda   from Berlekamp-Massey */
	for(i=1;i<=ECLen;i++) {
		lambdaVector[i] = 0;
	}
	lambdaVector[0] = 1;
	lambdaPoly= new GFPolynomial(lambdaVector,gf);


	B = new int[ECLen+1];                /* Auxiliary polynomial for Berlekamp-Massey */
	for(i=1;i<=ECLen;i++) {
		B[i] = 0;
	}
	B[0] = 1;
	BPoly=new GFPolynomial(B,gf);

	L=0;
	i=0;

	int amultgamma;
	int delta;

	do {

		i++;
		delta = 0;
		for(int j=0; j <= L;j++) {
	          if((lambdaPoly.getCoefficient(j) != 0) && (S2[i-j] != 0)) {
        	    amultgamma=gf.mult(lambdaPoly.getCoefficient(j), S2[i-j]);
	            delta=gf.add(delta, amultgamma);
	          }
		}

		if(delta != 0) {
		  GFPolynomial xB=BPoly.copy();
		  xB.multX();
		  GFPolynomial TPoly=lambdaPoly.copy();

		  for(int k=0; k <=ECLen;k++) {
	            if(xB.getCoefficient(k) !=0 ) {
	              TPoly.setCoefficient(k,gf.substract(lambdaPoly.getCoefficient(k),gf.mult(delta,xB.getCoefficient(k))));
	            }
		  }

	          // The length changes only here; B must be rebuilt from the old lambda before lambda
	          // is replaced.
	          if(2*L <= i-1) {
	            for(int k=0;k<=ECLen;k++)
        	 	if(lambdaPoly.getCoefficient(k) == 0) {
			  BPoly.setCoefficient(k,0);
	            	} else {
			  BPoly.setCoefficient(k,gf.div(lambdaPoly.getCoefficient(k), delta));
                    	}
	            lambdaPoly=TPoly.copy();
	            L=i-L;
	          } else {
	            lambdaPoly=TPoly.copy();
	            BPoly.multX();
	          }
		} else {
	          BPoly.multX();
		}

	} while(i != ECLen);


	// A locator whose degree differs from L cannot be corrected, so -1 is returned.
	if(lambdaPoly.getDegree() != L) {
		System.out.println("Berlekamp-Massey returned too many errors");
		return(-1);
	}

        /* Use a brute force search to find the roots of lambda
           A more elegant method is Chien's search */

	int k=0;
	int [] ROOTS=new int[prime];
	int [] LOCATIONS=new int[prime];
	int coefficient ;
	for(i=1;i <= prime;i++) {
	  coefficient=lambdaPoly.eval(i);
	  if(coefficient == 0) {
	    ROOTS[k]=i;
	    // A root is the inverse of an error locator, so its log is negated modulo 928; for
	    // example, if indexOf gives 925, the location is 928-925=3.
	    LOCATIONS[k]=(prime-1) - (gf.indexOf[i]);
	    k++;
	  }
	}

	// Every error must give exactly one root; otherwise -1 is returned.
	if(lambdaPoly.getDegree() != k) {
		System.out.println("Berlekamp-Massey returned wrong number of roots "+lambdaPoly.getDegree()+"!="+k);
		return(-1);
	}

   /* Compute omega, the evaluator polynomial. */
	SPoly = new GFPolynomial(S2,gf);

	GFPolynomial omegaPoly=SPoly.multMod(lambdaPoly,ECLen);

        /* Compute error values (Forney) */

	int num1,num2,denom;
	int errorValue;
	int errorLocation;

	for(i=k-1;i >=0;i--) {
	  num1 = omegaPoly.eval(ROOTS[i]);
	  denom = 1;
	  for(int m=0;m<k;m++) {
	    if(m != i) {
	      num2=gf.div(ROOTS[i],ROOTS[m]);
		// Adds prime before subtracting so the result stays non-negative; num2=5 gives 925, and
		// num2=1 gives 0, which makes denom 0.
		num2=(1+prime-num2) %prime;  // 1 - num2 in the field
	      denom = gf.mult(denom,num2);
	    }
	  }

	  if(denom == 0) {
	    return(-1);
	  }

	  errorValue = gf.div(num1, denom);

	  if(num1 != 0) {
		  errorLocation=LOCATIONS[i];
		  // A root that points past the received codewords is skipped, but it is still counted in
		  // the returned value.
		  if (errorLocation < irec.length){
			  irec[errorLocation]=gf.substract(irec[errorLocation],errorValue);
			  // Writes the corrected codeword back into the caller's array, undoing the earlier
			  // reversal.
			  rec_parm[rec_parm.length-(errorLocation+1)]=irec[errorLocation];
		  }
    }

	}

	return(k);
}


}
