package com.peltanor.vision.barcode.pdf417.rs;

public class PDF417RS
{
	int prime = 929;

	int[] alphaTo = new int[prime + 1];

	int[] indexOf = new int[prime + 1];

	GField gf;

	public PDF417RS()
	{
		// Prime field GF(929) with generator 3.
		gf = new GField(prime, 3);
	}

	public PDF417RS(int m, int eleCount, int[] poly)
	{
		gf = new GField(eleCount, 2, m, poly);
	}

	/**
	 * Corrects rec in place and returns the number of corrected symbols, 0 when every syndrome is
	 * zero, or -1 when correction is impossible.
	 */
	public int decode(int[] rec, int ecLen)
	{

		// Error locator vector
		int ARRAYSIZE = rec.length + 1;
		int[] lambdaVector = new int[ARRAYSIZE];
		// Error locator vector auxiliar
		// Polynomial auxiliar
		int[] B = new int[ARRAYSIZE];
		// Syndrome vector
		int[] syndromes = new int[ecLen + 1];

		boolean error = false;

		for (int i = 1; i <= ecLen; i++)
		{
			syndromes[i] = 0;
		}

		int[] irec = new int[rec.length];
		for (int i = 0; i < rec.length; i++)
		{
			// The array is reversed so that the last received codeword becomes the x^0
			// coefficient.
			irec[i] = rec[rec.length - (i + 1)];
		}

		GFPolynomial dataPol = new GFPolynomial(irec, gf); // Received data
														   // polynomial

		for (int i = 1; i <= ecLen; i++)
		{
			// Syndrome: the received polynomial evaluated at the roots of
			// the Reed Solomon generator
			syndromes[i] = dataPol.eval(gf.alphaTo[i]);
		}

		for (int i = 1; i <= ecLen; i++)
		{

			if (syndromes[i] != 0)
			{
				error = true;
			}

		}

		if (!error)
		{
			System.out.println("No errors detected");
			return 0;
		}

		// Initialize lambdaVector with 1 x^0
		lambdaVector = new int[ecLen + 1];
		for (int i = 1; i <= ecLen; i++)
			lambdaVector[i] = 0;
		lambdaVector[0] = 1;

		GFPolynomial lambdaPoly = new GFPolynomial(lambdaVector, gf);

		// Initialize B with 1 x^0
		B = new int[ecLen + 1];
		for (int i = 1; i <= ecLen; i++)
			B[i] = 0;
		B[0] = 1;

		GFPolynomial BPoly = new GFPolynomial(B, gf);

		// The error locator polynomial is built with the iterative
		// Berlekamp-Massey algorithm

		// Initialize iterative parameters
		int stepR = 0;
		int d = 0;
		int L = 0;

		do
		{
			stepR = stepR + 1;

			// Compute polinomial discrepancy
			d = 0;
			for (int j = 0; j <= L; j++)
			{
				// syndromes[0] is always 0, so terms reaching stepR - j = 0 add nothing.
				if (lambdaPoly.getCoefficient(j) != 0 && syndromes[stepR - j] != 0)
					d = gf.add(d, gf.mult(lambdaPoly.getCoefficient(j),
							syndromes[stepR - j]));
			}

			if (d == 0)
			{
				BPoly.multX();
			}
			else
			{
				// T(x) = lambda(x) - d*x*B(x)
				GFPolynomial xB = BPoly.copy();
				xB.multX();
				GFPolynomial TPoly = lambdaPoly.copy();

				for (int i = 0; i <= ecLen; i++)
				{
					if (xB.getCoefficient(i) != 0)
					{
						TPoly.setCoefficient(i, gf.substract(lambdaPoly
								.getCoefficient(i), gf.mult(d, xB
								.getCoefficient(i))));
					}
				}

				// Length change rule: when 2L <= r - 1, B becomes lambda/d and L becomes r - L.
				if ((2 * L) <= (stepR - 1))
				{
					for (int i = 0; i <= ecLen; i++)
					{
						if (lambdaPoly.getCoefficient(i) == 0)
							BPoly.setCoefficient(i, 0);
						else
							BPoly.setCoefficient(i, gf.div(lambdaPoly
									.getCoefficient(i), d));
					}

					lambdaPoly = TPoly.copy();
					L = stepR - L;
				}
				else
				{
					lambdaPoly = TPoly.copy();
					BPoly.multX();
				}

			}

		}
		while (stepR != ecLen);

		// A locator whose degree differs from L cannot be solved with the syndromes at hand.
		if (lambdaPoly.getDegree() != L)
		{
			System.out.println("Berlekamp-Massey returned too many errors");
			return -1;
		}
		// Roots finding by the Chien's search
		int roots = 0;
		int[] rootValues = new int[prime];
		int[] locations = new int[prime];

		// For every element in the field check whether it is a root of the
		// error locator polynomial
		for (int i = 1; i < prime; i++)
		{
			int result = lambdaPoly.eval(i);

			if (result == 0)
			{
				rootValues[roots] = i;
				// A root alpha^k marks the error at position prime - 1 - k counted from the x^0
				// end, which is the reversed order of irec.
				locations[roots] = (prime - 1 - gf.indexOf[i]) % (prime - 1);
				roots++;

			}
		}

		// Check if the number of roots in \lambda(X) is the same as in Chien search
		if (lambdaPoly.getDegree() != roots)
		{
			System.out.println("Berlekamp-Massey returned wrong number of roots "
					+ lambdaPoly.getDegree() + "!=" + roots);
			return -1;
		}

		// Omega polynomial
		GFPolynomial SPoly = new GFPolynomial(syndromes, gf);
		// Omega is S(x)*lambda(x) truncated to degree ecLen.
		GFPolynomial omegaPoly = SPoly.multMod(lambdaPoly, ecLen);

		// From the error locator polynomial \lambda(X) and the omega polynomial
		// compute the error value at each root

		for (int j = roots - 1; j >= 0; j--)
		{
			int numerator = omegaPoly.eval(rootValues[j]);
			int denominator = 1;

			for (int k = 0; k < roots; k++)
			{
				if (k != j)
				{
					// Each factor is 1 - X_j^-1 * X_k, taken modulo prime.
					int t = (1 + prime - gf.div(rootValues[j], rootValues[k]))
							% prime;
					denominator = gf.mult(denominator, t);
				}
			}

			if (denominator == 0)
			{
				return -1;
			}

			int errorVal = gf.div(numerator, denominator);

			// Locations past the received length are not written, though they still count toward
			// the returned total.
			if (numerator != 0 && locations[j] < irec.length)
			{
				irec[locations[j]] = gf.substract(irec[locations[j]], errorVal);
				rec[rec.length - (locations[j] + 1)] = irec[locations[j]];
			}
		}

		return roots;

	}

}
