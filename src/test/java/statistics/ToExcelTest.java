/*
 * Tests ToExcel.main against folders relative to the working directory. The first test copies a
 * bundled parse.txt into ../Results/paml/ABCB1Ensembl, runs the export for ABCB1, then reopens the
 * resulting .xls with JXL and checks the sheet name, title, per-model numbers, parameter cells,
 * PSS text and the two columns of formulas. The second test gives main a gene folder without
 * parse.txt and expects a FileNotFoundException and no workbook.
 */
package statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import jxl.FormulaCell;
import jxl.NumberCell;
import jxl.Sheet;
import jxl.Workbook;

import org.junit.Test;

public class ToExcelTest {

	// O surefire roda em target/work, então ../Results fica em target/Results.

	@Test
	public void escreveTabelaDoParse() throws Exception {
		// createDirectories is a no-op on an existing folder, and REPLACE_EXISTING overwrites the
		// parse left by an earlier run, so the test can be rerun.
		Path dir = Files.createDirectories(Paths.get("../Results/paml/ABCB1Ensembl"));
		try (InputStream in = getClass().getResourceAsStream("/parse.txt")) {
			Files.copy(in, dir.resolve("parse.txt"), StandardCopyOption.REPLACE_EXISTING);
		}
		ToExcel.main(new String[] {"ABCB1"});

		// JXL's getCell takes (column, row), both zero-based, so getCell(4, 0) is cell E1.
		Workbook workbook = Workbook.getWorkbook(dir.resolve("resPaml-ABCB1.xls").toFile());
		Sheet sheet = workbook.getSheet(0);
		assertEquals("ABCB1", sheet.getName());
		assertEquals("Resultados Paml ABCB1", sheet.getCell(4, 0).getContents());

		// kappa (D), dN/dS (C) e lnL (L) na primeira linha de cada modelo; o kappa do M3 tem vírgula
		double[][] modelos = {
				{2.34567, 0.23456, -2345.678901},
				{2.41234, 0.22876, -2301.234567},
				{2.50123, 0.45678, -2290.123456},
				{2.49876, 0.51234, -2289.876543},
				{2.40987, 0.21345, -2302.345678},
				{2.49012, 0.44567, -2291.012345}};
		for (int m = 0; m < modelos.length; m++) {
			// Models sit two rows apart from row index 2, so m=3 reads row index 8. A delta of 0
			// demands exact double equality.
			assertEquals(modelos[m][0], numero(sheet, 3, 2+2*m), 0);
			assertEquals(modelos[m][1], numero(sheet, 2, 2+2*m), 0);
			assertEquals(modelos[m][2], numero(sheet, 11, 2+2*m), 0);
		}

		// linha da planilha, depois os valores das colunas F, H e J
		double[][] parametros = {
				{4, 0.81234, 0.18766}, {5, 0.05123, 1.0},
				{6, 0.78123, 0.15234, 0.06643}, {7, 0.05234, 1.0, 4.56789},
				{8, 0.62345, 0.30123, 0.07532}, {9, 0.04567, 0.78901, 4.98765},
				{10, 0.31234, 1.02345},
				{12, 0.07655, 4.34567}, {13, 0.92345, 0.35678, 1.45678}};
		for (double[] p : parametros) {
			for (int k = 1; k < p.length; k++) {
				// k=1,2,3 maps to column indexes 5, 7, 9 (F, H, J), so {7, 0.05234, 1.0, 4.56789}
				// checks F8, H8 and J8.
				assertEquals(p[k], numero(sheet, 3+2*k, (int) p[0]), 0);
			}
		}

		// PSS: a linha curta do M2a não conta
		assertEquals("3 *1 **1", sheet.getCell(10, 6).getContents());
		assertEquals("4 *2 **1", sheet.getCell(10, 8).getContents());
		assertEquals("2 *0 **2", sheet.getCell(10, 12).getContents());

		// Formula references are one-based: row index 6 is row 7, paired with L5. Row index 8
		// pairs with L3.
		assertEquals("2.0*(L7-L5)", ((FormulaCell) sheet.getCell(12, 6)).getFormula());
		assertEquals("2.0*(L9-L3)", ((FormulaCell) sheet.getCell(12, 8)).getFormula());
		assertEquals("2.0*(L13-L11)", ((FormulaCell) sheet.getCell(12, 12)).getFormula());
		// p-value: fórmulas, não texto
		assertEquals("CHIDIST(M7,2.0)", ((FormulaCell) sheet.getCell(13, 6)).getFormula());
		// The second argument of CHIDIST differs per comparison: 2, 4, then 2 again.
		assertEquals("CHIDIST(M9,4.0)", ((FormulaCell) sheet.getCell(13, 8)).getFormula());
		assertEquals("CHIDIST(M13,2.0)", ((FormulaCell) sheet.getCell(13, 12)).getFormula());
		workbook.close();
	}

	@Test
	public void semParseNaoEscreveWorkbook() throws Exception {
		Path dir = Files.createDirectories(Paths.get("../Results/paml/SEMPARSEEnsembl"));
		assertThrows(FileNotFoundException.class, () -> ToExcel.main(new String[] {"SEMPARSE"}));
		// Only the missing file is checked, so main must fail before it creates the output
		// workbook.
		assertFalse(Files.exists(dir.resolve("resPaml-SEMPARSE.xls")));
	}

	/**
	 * The cast makes the test fail with ClassCastException when the cell holds text rather than a
	 * number.
	 */
	private static double numero(Sheet sheet, int coluna, int linha) {
		return ((NumberCell) sheet.getCell(coluna, linha)).getValue();
	}
}
