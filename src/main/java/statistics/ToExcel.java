/*
 * Turns the parsed PAML codeml results for one gene, named by the first argument, into a formatted
 * one-sheet Excel table. main reads every line of the parse file into a list and then takes values
 * from fixed line positions, so the table is right only when that file has exactly the expected
 * layout. Each of the six models fills two sheet rows from row 2, with kappa, dN/dS, parameter
 * labels and values, selected-site counts, lnL, likelihood-ratio formulas and p-values in set
 * columns. Cells are written first, then merges, borders and headers, and the workbook bytes are
 * saved to an .xls at the end.
 */
package statistics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Scanner;

import jxl.CellView;
import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.format.VerticalAlignment;
import jxl.write.Formula;
import jxl.write.Label;
import jxl.write.NumberFormats;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

public class ToExcel {

	//ATENCAO!  ARQUIVO de AUXILIO para o parser.

	public static void main(String[] args)throws IOException, RowsExceededException, WriteException {
		// The gene name is required: it picks the input and output folder and names the sheet, and
		// a missing argument throws ArrayIndexOutOfBoundsException.
		String gene = args[0];
		System.out.println("You selected "+gene);
		// Line indices into the parse file, one per model in the order of modelo: kappa holds
		// kappa values and w holds dN/dS values.
		int[] kappa = {2,6,12,18,24,29};
		int[]  w = {3,9,15,21,26,32}; 
		
		String[] modelo = {"M0 (one ratio)","M1a(neutral)","M2a(selection)","M3(Discrete)","M7 (beta)","M8(beta & ω)"};
		// Index i of the three label arrays goes to sheet row 2+i, so each model owns two
		// consecutive entries; an empty string leaves that cell blank.
		String[] parm0= {"ω=","","p0=","ω0=","p0=","ω0=","p0=","ω0=","P=","","p1=","p0="};
		String[] parm1= {"","","p1=","ω1=","p1=", "ω1=",  "p1=", "ω1=", "q=","","ω=", "P=" };
		String[] parm2= {"","","","","p2=", "ω2=", "p2=", "ω2=", "", "","","q="};
		
		System.out.println(kappa[0]);
		
		ArrayList<String> linha = new ArrayList<String>();
		// The whole file is loaded first because later steps read lines by absolute index, not in
		// sequence.
		Scanner leitor = new Scanner(new FileReader("../Results/paml/"+gene+"Ensembl/parse.txt"));
		while(leitor.hasNextLine()) {
			linha.add(leitor.nextLine());
		}
		leitor.close();


		// A planilha fica na memória; o .xls só é gravado no fim, então uma falha não deixa arquivo.
		ByteArrayOutputStream saida = new ByteArrayOutputStream();
		WritableWorkbook workbook = Workbook.createWorkbook(saida);
		WritableSheet sheet = workbook.createSheet(gene, 0);

		Label label = new Label(4, 0, "Resultados Paml "+gene);
		sheet.addCell(label);

		BorderLineStyle bsT= BorderLineStyle.THIN;
		VerticalAlignment va= VerticalAlignment.CENTRE;

		WritableCellFormat floatFMT1= new WritableCellFormat(NumberFormats.FLOAT);
		floatFMT1.setBorder(Border.BOTTOM, bsT);
		floatFMT1.setAlignment(Alignment.CENTRE);
		floatFMT1.setVerticalAlignment(VerticalAlignment.CENTRE);


		WritableCellFormat floatFMT= new WritableCellFormat(NumberFormats.FLOAT);
		floatFMT.setAlignment(Alignment.CENTRE);
		floatFMT.setVerticalAlignment(VerticalAlignment.CENTRE);
		int j=0;

		for (int i=0;i<kappa.length;i++) {
			// Sheet row is 2+j with j stepping by two, giving rows 2, 4, ..., 12, the first row of
			// each model's merged pair. Commas become dots so decimal-comma numbers parse; any
			// other non-numeric text throws NumberFormatException.
			jxl.write.Number number1 = new jxl.write.Number(3, 2+j, Double.parseDouble((linha.get(kappa[i]).replace(',', '.')))  ,floatFMT1);//mostar o "kappa"
			sheet.addCell(number1);
			j++;
			j++;//contador de linha
		}
		j=0;
		for (int i=0;i<modelo.length;i++) {
			WritableCellFormat vAliTop= new WritableCellFormat();
			vAliTop.setVerticalAlignment(va);//alinhar no meio verticalmente e no centro horizontalmente
			vAliTop.setAlignment(Alignment.CENTRE);
			vAliTop.setBorder(Border.BOTTOM, BorderLineStyle.THIN);//linha de baixo
			vAliTop.setBorder(Border.TOP, BorderLineStyle.THIN);//linna de cima
			label= new Label(1, j+2, modelo[i],vAliTop);
			sheet.addCell(label);
			j++;
			j++;//contador de linha
		}
		j=0;
		for (int i=0;i<modelo.length;i++) {
			jxl.write.Number number2 = new jxl.write.Number(2, 2+j, Double.parseDouble((linha.get(w[i]).replace(',', '.')))  ,floatFMT1);
			sheet.addCell(number2);
			j++;
			j++;//contador linha
		}

		j=0;
		WritableCellFormat cellFormat= new WritableCellFormat();
		cellFormat.setBorder(Border.LEFT, BorderLineStyle.THIN);//linha da esquerda
		cellFormat.setAlignment(Alignment.CENTRE);
		cellFormat.setVerticalAlignment(VerticalAlignment.CENTRE);

		WritableCellFormat cellFormatLow= new WritableCellFormat();
		cellFormatLow.setBorder(Border.LEFT, BorderLineStyle.THIN);//inserir linha de baixo com o parametro abaixo0 
		cellFormatLow.setBorder(Border.BOTTOM, BorderLineStyle.THIN);
		cellFormatLow.setAlignment(Alignment.CENTRE);
		cellFormatLow.setVerticalAlignment(VerticalAlignment.CENTRE);

		for (int i=0; i<parm0.length;i++) {
			try {
				// An even row whose following label is non-empty starts a two-row parameter block,
				// so it gets no bottom border; e.g. i=2 ("p0=", then "ω0=") uses cellFormat, while
				// i=0 (next entry empty) and every odd i use cellFormatLow. Odd i short-circuits
				// before reading i+1.
				if (i%2==0 && !parm0[i+1].equals("")){
					label= new Label(4, 2+i, parm0[i],cellFormat);
					sheet.addCell(label);

					label= new Label(6, 2+i, parm1[i],cellFormat);
					sheet.addCell(label);

					label= new Label(8, 2+i, parm2[i],cellFormat);
					sheet.addCell(label);
				}

				else{

					label= new Label(4, 2+i, parm0[i],cellFormatLow);
					sheet.addCell(label);

					label= new Label(6, 2+i, parm1[i],cellFormatLow);
					sheet.addCell(label);

					label= new Label(8, 2+i, parm2[i],cellFormatLow);
					sheet.addCell(label);
				}
			}
			catch(IndexOutOfBoundsException e) {
				e.printStackTrace();
			}
		}




		//=== DADOS DOS codemls ===

		j = 0;

		//m0
		jxl.write.Number numberparambranco = new jxl.write.Number(5, 2+ j, Double.parseDouble((linha.get(3).replace(',', '.')))  ,floatFMT1);
		sheet.addCell(numberparambranco);


		Scanner naLinha = new Scanner(linha.get(7));
		Scanner naLinha1 = new Scanner(linha.get(8));
		Scanner naLinha2 = new Scanner(linha.get(25));
		Scanner naLinha3 = new Scanner(linha.get(31));
		for(int i=0;i<2;i++) {//valores dos parametros (M1a, M7 e M8)
			numberparambranco = new jxl.write.Number(5+j, 4, Double.parseDouble((naLinha.next().replace(',', '.')))  ,floatFMT);
			sheet.addCell(numberparambranco);
			numberparambranco = new jxl.write.Number(5+j, 5, Double.parseDouble((naLinha1.next().replace(',', '.')))  ,floatFMT1);
			sheet.addCell(numberparambranco);
			numberparambranco = new jxl.write.Number(5+j, 10, Double.parseDouble((naLinha2.next().replace(',', '.')))  ,floatFMT1);
			sheet.addCell(numberparambranco);
			numberparambranco = new jxl.write.Number(5+j, 12, Double.parseDouble((naLinha3.next().replace(',', '.')))  ,floatFMT);
			sheet.addCell(numberparambranco);
			j++;
			j++;//col
		}
		naLinha.close();
		naLinha1.close();
		naLinha2.close();
		naLinha3.close();
		j=0;
		naLinha = new Scanner(linha.get(13));
		naLinha1 = new Scanner(linha.get(14));
		naLinha2 = new Scanner(linha.get(19));
		naLinha3 = new Scanner(linha.get(20));
		Scanner naLinha4 = new Scanner(linha.get(30));
		// Three passes fill value columns 5, 7 and 9: rows 6-7 for M2a, 8-9 for M3 and row 13 for
		// the second M8 row, so these five lines need at least three tokens each.
		for(int i=0;i<3;i++) {
			numberparambranco = new jxl.write.Number(5+j, 6, Double.parseDouble((naLinha.next().replace(',', '.')))  ,floatFMT);
			sheet.addCell(numberparambranco);
			numberparambranco = new jxl.write.Number(5+j, 7, Double.parseDouble((naLinha1.next().replace(',', '.'))) ,floatFMT1);
			sheet.addCell(numberparambranco);
			numberparambranco = new jxl.write.Number(5+j, 8, Double.parseDouble((naLinha2.next().replace(',', '.')))  ,floatFMT);
			sheet.addCell(numberparambranco);
			numberparambranco = new jxl.write.Number(5+j, 9, Double.parseDouble((naLinha3.next().replace(',', '.'))) ,floatFMT1);
			sheet.addCell(numberparambranco);
			numberparambranco = new jxl.write.Number(5+j, 13, Double.parseDouble((naLinha4.next().replace(',', '.')))  ,floatFMT1);
			sheet.addCell(numberparambranco);
			j++;
			j++;//col
		}
		naLinha.close();
		naLinha1.close();
		naLinha2.close();
		naLinha3.close();
		naLinha4.close();

		//PSS
		j=0;
		int[]PSSt=new int[3];
		Scanner pssLinha= new Scanner(linha.get(34));
		for(int i=0;i<PSSt.length;i++) {
			PSSt[i]=pssLinha.nextInt();
		}
		pssLinha.close();

		int segue=0;

		// Indexed pss[k][l]: k is the offset of the checked character (19, 20 or 21), l the block.
		int[][] pss = new int[3][3];
		for(int l=0;l<3;l++) {
			for(int k=0;k<3;k++) {
				for(int i=0;i<PSSt[l];i++) {
					// regionMatches returns false rather than throwing when the line is too short,
					// so short lines just count as unmarked.
					if (linha.get(37+i+segue).regionMatches(19+k,"*", 0, 1)) {
						pss[k][l]++;
					}
				}
			}
			segue+=PSSt[l]+2;
		}

		j=0;
		int[] pos= {6,8,12};

		for(int i=0;i<PSSt.length;i++) {
			WritableCellFormat vAliCen= new WritableCellFormat();
			vAliCen.setVerticalAlignment(va);
			vAliCen.setBorder(Border.BOTTOM, bsT);
			// The text reads total sites, then sites marked at offset 19 minus those marked at
			// offset 20, then those marked at offset 20; e.g. 4 sites with 3 and 1 marks gives "4
			// *2 **1". Rows 6, 8 and 12 are M2a, M3 and M8.
			label = new Label(10, pos[i],PSSt[i]+" *"+(pss[0][i]-pss[1][i])+" **"+pss[1][i], vAliCen);
			sheet.addCell(label);
			j++;
			j++;//col
		}

		j=0;

		int[] lnL= {1,5,11,17,23,28};
		for(int i=0;i<lnL.length;i++) {
			// lnL values go to column 11 in each model's first row, the cells the formulas below
			// reference as column L.
			jxl.write.Number numberparam=new jxl.write.Number(11, 2+j, Double.parseDouble((linha.get(lnL[i]).replace(',', '.')))  ,floatFMT1);
			sheet.addCell(numberparam);
			j++;
			j++;
		}




		//setColumnWidth
		sheet.setColumnView(1, 12);//tamanho da coluna		
		sheet.setColumnView(2, 6);//tamanho da coluna	
		sheet.setColumnView(3, 6);//tamanho da coluna		
		sheet.setColumnView(4, 4);//parametros0		
		sheet.setColumnView(5, 5);//valores0
		sheet.setColumnView(6, 4);//parametros1
		sheet.setColumnView(7, 5);//valores1
		sheet.setColumnView(8, 4);//parametros2
		sheet.setColumnView(9, 5);//valores2	
		sheet.setColumnView(10, 7);//PSS
		

		CellView cvTop = new CellView();
		WritableCellFormat top = new WritableCellFormat();
		top.setBorder(Border.TOP, BorderLineStyle.THIN);
		cvTop.setFormat(top);
		cvTop.setAutosize(true);

		CellView cvBottom = new CellView();
		WritableCellFormat bottom = new WritableCellFormat();
		top.setBorder(Border.BOTTOM, BorderLineStyle.THIN);
		cvBottom.setFormat(bottom);
		cvBottom.setAutosize(true);

		sheet.mergeCells(4, 1,9, 1);//titulo

		int[] columnsMerge = {1,2,3,10,11,12};
		for(int k=0;k<columnsMerge.length;k++) {
			j=0;
			for(int i=0;i<modelo.length;i++) {
				// Joins each model's two rows in the single-value columns so one value spans the
				// pair.
				sheet.mergeCells(columnsMerge[k], 2+j, columnsMerge[k], j+3);//mergecellskapa	
				j++;
				j++;
			}
		}

		for(int i=4;i<6;i++) {
			// M0 has one parameter, so its rows 2-3 are joined in columns 4-5 and joined
			// two-by-two across columns 6-9.
			sheet.mergeCells(i, 2, i, 3);//merge
		}

		for(int i=6;i<9;i++,i++) {
			sheet.mergeCells(i, 2, i+1, 3);//merge
		}

		// M1a has only two parameters, so its third label and value slot is joined into one blank
		// block.
		sheet.mergeCells(8, 4, 9, 5);//saltarparam
		sheet.mergeCells(8, 10, 9, 11);//saltarparam
		// M7's P and q sit in one row, so its two rows are joined per column here and across
		// columns 8-9 above.
		for(int i=4;i<8;i++) {
			sheet.mergeCells(i, 10, i, 11);//merge
		}
		sheet.mergeCells(8, 12, 9, 12);//saltarparam

		for(int i=2;i<=12;i++,i++) {
			// The p-value column joins row pairs 2-3 through 12-13, one per model.
			sheet.mergeCells(13, i, 13, i+1);//pvalue	
		}


		BorderLineStyle ls= BorderLineStyle.THICK;
		WritableFont wfBold= new WritableFont(WritableFont.ARIAL,12,WritableFont.BOLD);//estilo da fonte
		WritableCellFormat bTop= new WritableCellFormat(wfBold);
		bTop.setBorder(Border.TOP, ls);//parte de cima da tabela
		bTop.setBorder(Border.BOTTOM, BorderLineStyle.THIN);//linha de baixo
		bTop.setAlignment(Alignment.CENTRE);
		bTop.setBackground(Colour.GRAY_25);//coloca cinza
		BorderLineStyle b_thin= BorderLineStyle.THIN;

		WritableCellFormat bMiddle= new WritableCellFormat();//meio da tabela
		bMiddle.setBorder(Border.TOP, b_thin);
		bMiddle.setBorder(Border.BOTTOM, b_thin);
		bMiddle.setAlignment(Alignment.CENTRE);
		bMiddle.setVerticalAlignment(va);

		WritableCellFormat bMiddleL= new WritableCellFormat();//meio da tabela
		bMiddleL.setBorder(Border.TOP, b_thin);
		bMiddleL.setBorder(Border.BOTTOM, b_thin);
		bMiddleL.setBorder(Border.LEFT, b_thin);
		bMiddleL.setAlignment(Alignment.CENTRE);


		WritableCellFormat bBottom= new WritableCellFormat();//parte de baixo
		bBottom.setBorder(Border.BOTTOM, ls);

		WritableCellFormat bRight= new WritableCellFormat();//borda na direita da tabela
		bRight.setBorder(Border.RIGHT, ls);

		WritableCellFormat bLeft= new WritableCellFormat();//borda na esquerda da tabela
		bLeft.setBorder(Border.LEFT, ls);

		//formulas chi2 e p-value
		Formula formula = new Formula(12, 6, "2*(L7-L5)",bMiddle);
		sheet.addCell(formula);
		formula = new Formula(12, 8, "2*(L9-L3)",bMiddle);
		sheet.addCell(formula);
		formula = new Formula(12, 12, "2*(L13-L11)",bMiddle);
		sheet.addCell(formula);


		// Degrees of freedom are 2, 4 and 2 for the three comparisons above. CHIDIST is the
		// right tail, 1-CHISQ.DIST(x;df;TRUE), in a function the .xls format holds.
		formula = new Formula(13, 6, "CHIDIST(M7,2)",bMiddle);
		sheet.addCell(formula);
		formula = new Formula(13, 8, "CHIDIST(M9,4)",bMiddle);
		sheet.addCell(formula);
		formula = new Formula(13, 12, "CHIDIST(M13,2)",bMiddle);
		sheet.addCell(formula);


		//modelo
		label = new Label(1, 1, "Modelo",bTop);
		sheet.addCell(label);

		label = new Label(2, 1, "dn/ds",bTop);
		sheet.addCell(label);

		label = new Label(3, 1, "kappa",bTop);
		sheet.addCell(label);

		label = new Label(4, 1, "Parametros",bTop);
		sheet.addCell(label);

		label = new Label(10, 1, "PSS",bTop);
		sheet.addCell(label);

		label = new Label(11, 1, "lnL",bTop);
		sheet.addCell(label);

		label = new Label(12, 1, "lnR",bTop);
		sheet.addCell(label);

		label = new Label(13, 1, "p-Value",bTop);
		sheet.addCell(label);


		// Blank cells in row 14 across columns 1-13 draw the thick bottom edge of the table.
		for(int i=1;i<=13;i++) {
			//parte de baixo a borda
			label = new Label(i, 14, " ",bBottom);
			sheet.addCell(label);
		}

		// Blank bordered cells fill M1a and M7 rows in the PSS, lnR and p-value columns, which
		// those models do not use, so the grid lines stay unbroken.
		label = new Label(10, 4, " ",bMiddle);
		sheet.addCell(label);
		label = new Label(10, 10, " ",bMiddle);
		sheet.addCell(label);
		label = new Label(12, 4, " ",bMiddle);
		sheet.addCell(label);
		label = new Label(12, 10, " ",bMiddle);
		sheet.addCell(label);
		label = new Label(13, 4, " ",bMiddle);
		sheet.addCell(label);
		label = new Label(8, 4, " ",bMiddleL);
		sheet.addCell(label);

		

		// close() must come after write(); the .xls file is written only once both succeed.
		workbook.write();
		workbook.close();
		// The output goes next to the input, in the same gene folder, named resPaml-<gene>.xls.
		Files.write(new File("../Results/paml/"+gene+"Ensembl/resPaml-"+gene+".xls").toPath(), saida.toByteArray());
	}

}
