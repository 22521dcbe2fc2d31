/*
 * Holds a polynomial over a finite field as an array where index i is the coefficient of x^i, and
 * does all arithmetic through its GField. Shifting and coefficient edits change the polynomial in
 * place, while products return new polynomials on the same field.
 */
package com.peltanor.vision.barcode.pdf417.rs;

public class GFPolynomial
{
	private int[] coefficients;
	private GField gf;

	public GFPolynomial(int[] coeffs, GField field)
	{
		gf = field;
		coefficients = new int[coeffs.length];
		for (int i = 0; i < coeffs.length; i++)
		{
			coefficients[i] = coeffs[i];
		}
	}

	/**
	 * Builds each power of xval from the previous one and adds only the terms with a positive
	 * coefficient, so [2,0,1] gives 2 + xval*xval.
	 */
	public int eval(int xval)
	{
		int res = coefficients[0];

		int xp = 0;

		for (int i = 1; i < length(); i++)
		{
			if (i == 1)
			{
				xp = xval;
			}

			if (i > 1)
			{
				xp = gf.mult(xp, xval);
			}

			if (coefficients[i] > 0)
			{
				int p = gf.mult(xp, coefficients[i]);
				res = gf.add(res, p);
			}
		}

		return res;
	}

	/*****
	 * multiplies p(x) by x
	 ****/

	public void multX()
	{
		// Copies from the top down so that no value is overwritten before it moves; the top
		// coefficient drops off, so [a,b,c] becomes [0,a,b].
		for (int i = coefficients.length - 2; i >= 0; i--)
		{
			coefficients[i + 1] = coefficients[i];
		}

		coefficients[0] = 0;
	}

	public int length()
	{
		return coefficients.length;
	}

	/**
	 * For example, [3,0,5,0] gives 2, and the zero polynomial also gives 0.
	 */
	public int getDegree()
	{
		int degree = 0;

		for (int i = 0; i < length(); i++)
		{
			if (coefficients[i] != 0)
			{
				degree = i;
			}
		}

		return degree;
	}

	public int getCoefficient(int pos)
	{

		// Reads past the end give 0, so products can index beyond either factor.
		if (pos >= coefficients.length)
		{
			return 0;
		}

		return coefficients[pos];
	}

	public void setCoefficient(int pos, int v)
	{

		if (pos >= coefficients.length)
		{
			return;
		}

		coefficients[pos] = v;
	}

	public GFPolynomial copy()
	{
		int[] copiedCoefficients = new int[coefficients.length];
		for (int i = 0; i < coefficients.length; i++)
		{
			copiedCoefficients[i] = coefficients[i];
		}

		return (new GFPolynomial(copiedCoefficients, gf));
	}

	public GFPolynomial multMod(GFPolynomial p, int maxDegree)
	{
		int coe = 0;
		int[] coeff = new int[maxDegree + 1];

		// Eliminates degrees > maxDegree
		for (int i = 0; i <= maxDegree; i++)
		{
			coe = 0;

			// Sums coefficient(i-j) times p's coefficient(j), and keeps only the terms up to
			// x^maxDegree.
			for (int j = i; j >= 0; j--)
			{
				coe = gf.add(coe, gf.mult(getCoefficient(i - j), p
						.getCoefficient(j)));
			}

			coeff[i % (gf.prime - 1)] = gf.add(coe, coeff[i % (gf.prime - 1)]);
		}

		return new GFPolynomial(coeff, gf);

	}

	public GFPolynomial mult(GFPolynomial p)
	{
		int coe = 0;
		int len = length() + p.length();
		int[] coeff = new int[len + 1];

		for (int i = 0; i <= len; i++)
		{
			coe = 0;

			for (int j = i; j >= 0; j--)
			{
				coe = gf.add(coe, gf.mult(getCoefficient(i - j), p
						.getCoefficient(j)));
			}

			coeff[i % (gf.prime - 1)] = gf.add(coe, coeff[i % (gf.prime - 1)]);
		}

		return new GFPolynomial(coeff, gf);

	}

}
