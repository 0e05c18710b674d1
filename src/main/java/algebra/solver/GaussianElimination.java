package algebra.solver;

public class GaussianElimination {
	/**
	 * Divide every entry in the row by a[row][col] to create a 1 in the a[row][col] entry
	 */
	static void scaleRow(double a[][], int row, int col)
	{
		// a[row][col] is the divisor on every iteration, so it is set to 1 only after the loop.
		for (int i = col + 1; i <= a[0].length-1; i++)
			a[row][i] /= a[row][col]; // scale the row
		a[row][col] = 1.0;
	}

	/**
	 * Swaps row i and row j in the matrix, starting at the given column.
	 */
	static void swapRows(double a[][], int i, int j, int column)
	{
		double tmpd;
		for(int k = column; k <= a[0].length-1; k++){
			tmpd = a[i][k];
			a[i][k] = a[j][k];
			a[j][k] = tmpd;
		}
	}
	/**
	 * Solves a system of linear equations by bringing it into reduced row echelon form.
	 * The augmented matrix uses 1-based equation and variable indices.
	 * @param a double[m][n] - coefficients m-> equation, n-> variable
	 * @param b double[] - constants
	 * @return b, overwritten with the last column of the reduced matrix
	 */
	public static double[] solveLinearSystem(double[][] a, double[] b) 
	{
		// Row 0 and column 0 stay unused, so indices are 1-based. Column n+1 holds the constants.
		double[][] augmentedMatrix = new double[a.length + 1][a[0].length + 2];
		
		for(int i = 1; i <= a.length; i++)
			for(int j = 1; j <= a[0].length; j++)
				augmentedMatrix[i][j] = a[i-1][j-1];
		
		for(int i = 1; i <= b.length; i++)
			augmentedMatrix[i][a[0].length+1] = b[i-1];
	
		final int la = a.length;
		// Column lb holds the constants; the pivot search stops before it.
		final int lb = a[0].length + 1;
		int ip, k = 1;

		for (int column = 1; k <= la && column < lb; column++)
		{
			ip = k;
			// find the first nonzero entry in the column (pivot)
			while (ip <= la && augmentedMatrix[ip][column] == 0.0)
				ip++;
			if (ip <= la)
			{
				if (ip != k) // swap rows
					swapRows(augmentedMatrix, k, ip, column);
				if (augmentedMatrix[k][column] != 1.0)
					scaleRow(augmentedMatrix, k, column); // scale
				eliminateColumn(augmentedMatrix, k, column);
				k++;
			}
		}
		// This requires b.length <= a.length. When every variable gets a pivot, b[i] is the value
		// of variable i+1.
		for(int i = 0; i < b.length; i++){
			b[i] = augmentedMatrix[i+1][lb];
		}

		return b;
	}
	
	
	static void eliminateColumn(double a[][], int rank, int column)
	{
		// set all but the pivot of the column to be 0
		for (int i = 1; i <= a.length-1; i++)
			if (i != rank && a[i][column] != 0.0) 
			{ 
				// nonzero entry in the pivot column
				for (int j = column + 1; j <= a[0].length-1; j++)
					a[i][j] -= a[i][column] * a[rank][j];
				a[i][column] = 0.0;
			}
	}
}
