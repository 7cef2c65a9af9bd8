package com.alnevex.minion_x.view.measurement;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alnevex.minion_x.R;
import com.alnevex.minion_x.preference.PrefManager;
import com.alnevex.minion_x.sor.KeyEvents;
import com.itextpdf.text.BadElementException;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.draw.VerticalPositionMark;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public class MeasureActivity extends Activity implements View.OnClickListener,View.OnLongClickListener,View.OnTouchListener {
   
	// Events list
	private ArrayList<KeyEvents.EventItemReal> eventList1;
	// Core for list
	private int coreInt;
	// Graph view captured into the PDF
	private LinearLayout leftSideGraph;
	// Filename
	private String filename1;
	private PrefManager pref;
	String currentVersion;
	public byte[] bytes;
	
	   public void saveExcel(){
	    	ArrayList<String> listData = new ArrayList<String>();
	    	String dis = "";
	    	// A span of 0 means automatic range, reported as "Auto-" plus the auto kilometre
	    	// value, for example "Auto-20". Any other span is printed as is.
	    	if( ( pref.getDistanceSpanEx() == 0 ) ){
		    	dis = "Auto-" + pref.getAutoKm() ;
	    	}else{ dis = String.valueOf(pref.getDistanceSpanEx()); } 
	    	String cor = "";
	    	if(pref.getCoreSOR().equals(""))
	    	{
		    	coreInt = 0;
		    	cor = "";
	    	}
	    	else
	    	{
		    	// The stored core number is turned into a zero-based index, so "3" gives coreInt 2
		    	// and the sheet shows "2". A non-numeric value makes Integer.valueOf throw
		    	// NumberFormatException.
		    	coreInt = Integer.valueOf(pref.getCoreSOR())-1;
		    	cor = String.valueOf(coreInt);
	    	}
			//Blank workbook
	    	Workbook workbook = new HSSFWorkbook();
			 
		    // A non-zero open-mod flag adds "_MOD" to the base name, so the exported file does not
		    // reuse the plain trace name.
		    if(pref.getOpenModFile()==0){
		    	filename1 = pref.getSORFileName() ;
		    }else{
		    	filename1 = pref.getSORFileName() + "_MOD";
		    }
			
			//Create folder if not exists
			File folder = new File(Environment.getExternalStorageDirectory()+ File.separator + "GCIotdr" + File.separator + "excel" + File.separator);
			// mkdirs creates the whole external storage path if it is missing. It does nothing
			// when the folder already exists.
			folder.mkdirs();
			
			Sheet sheet = workbook.createSheet();
			//Create header rows
			
			Row row0 = sheet.createRow(0); 
			Cell c0 = row0.createCell(0);
			c0.setCellValue("File: ");
			Cell c1 = row0.createCell(1);
			c1.setCellValue(filename1+".sor");  
			
			Row row1 = sheet.createRow(1); 
			Cell c2 = row1.createCell(0);
			c2.setCellValue("Date: ");
			Cell c3 = row1.createCell(1);
			c3.setCellValue(pref.getDate());  
			
			Row row2 = sheet.createRow(2); 
			Cell c4 = row2.createCell(0);
			c4.setCellValue("Time: ");
			Cell c5 = row2.createCell(1);
			c5.setCellValue(pref.getTime());  

			Row row3 = sheet.createRow(3); 
			Cell c6 = row3.createCell(0);
			c6.setCellValue("Device: ");
			Cell c7 = row3.createCell(1);
			c7.setCellValue("OFIX 2.0");  
 
			Row row4 = sheet.createRow(4); 
			Cell c8 = row4.createCell(0);
			c8.setCellValue("Location: ");
			Cell c9 = row4.createCell(1);
			c9.setCellValue(String.valueOf(pref.getPrefixSOR()));  

			Row row5 = sheet.createRow(5); 
			Cell c10 = row5.createCell(0);
			c10.setCellValue("Wavelength: ");
			Cell c11 = row5.createCell(1);
			c11.setCellValue(pref.getChooseWaveLength() + " nm" );

			Row row6 = sheet.createRow(6); 
			Cell c12 = row6.createCell(0);
			c12.setCellValue("Pulse: ");
			Cell c13 = row6.createCell(1);
			c13.setCellValue(pref.get___RealPulseWidth() + " ns" );

			Row row7 = sheet.createRow(7); 
			Cell c14 = row7.createCell(0);
			c14.setCellValue("Average: ");
			Cell c15 = row7.createCell(1);
			c15.setCellValue(String.valueOf(pref.getAverageEx()));

			Row row8 = sheet.createRow(8); 
			Cell c16 = row8.createCell(0);
			c16.setCellValue("Range: ");
			Cell c17 = row8.createCell(1);
			c17.setCellValue(dis + " Km");

			Row row9 = sheet.createRow(9); 
			Cell c18 = row9.createCell(0);
			c18.setCellValue("IOR: ");
			Cell c19 = row9.createCell(1);
			c19.setCellValue(String.valueOf(pref.getIOREx()));

			Row row10 = sheet.createRow(10); 
			Cell c20 = row10.createCell(0);
			c20.setCellValue("Launch Position: ");
			Cell c21 = row10.createCell(1);
			c21.setCellValue(pref.getStartPos() + " m");

			Row row11 = sheet.createRow(11); 
			Cell c22 = row11.createCell(0);
			c22.setCellValue("Core No: ");
			Cell c23 = row11.createCell(1);
			c23.setCellValue(String.valueOf(cor));  

			Row row12 = sheet.createRow(12); 
			Cell c24 = row12.createCell(0);
			c24.setCellValue("Firmware Version: ");
			Cell c25 = row12.createCell(1);
			c25.setCellValue(String.valueOf(pref.getOtdrHW()));  

			Row row13 = sheet.createRow(13); 
			Cell c26 = row13.createCell(0);
			c26.setCellValue("App Version: ");
			Cell c27 = row13.createCell(1);
			c27.setCellValue(currentVersion);  
			
			Row row14 = sheet.createRow(14); 
			Cell c28 = row14.createCell(0);
			c28.setCellValue("");
			Cell c29 = row14.createCell(1);
			c29.setCellValue("");
			
			Row row15 = sheet.createRow(15); 
			Cell c30 = row15.createCell(0);
			c30.setCellValue("NO.");
			Cell c31 = row15.createCell(1);
			c31.setCellValue("EVENT");
			Cell c32 = row15.createCell(2);
			c32.setCellValue("COMMENT");
			Cell c33 = row15.createCell(3);
			c33.setCellValue("DISTANCE");
			Cell c34 = row15.createCell(4);
			c34.setCellValue("LOSS");
			Cell c35 = row15.createCell(5);
			c35.setCellValue("REFL");
			 
			//Create data cells
			Row row16 = sheet.createRow(17);
			Cell c36 = row16.createCell(0);
			c36.setCellValue("");
			Cell c37 = row16.createCell(1);
			c37.setCellValue("");
			Cell c38 = row16.createCell(2);
			c38.setCellValue("");
			Cell c39 = row16.createCell(3);
			c39.setCellValue("");
			Cell c40 = row16.createCell(4);
			c40.setCellValue("");
			Cell c41 = row16.createCell(5);
			c41.setCellValue("");
			
		    // /////////////////////////////////
		    // Event list iteratie
		    // /////////////////////////////////
			double dist;
			double refl;
			double loss;
			String event;
			String type = "";
			int j = 0;
			int cnt = 1;
			for (KeyEvents.EventItemReal eventItemReal : eventList1) {
				dist = eventItemReal.getEventLocationKm();
				refl = eventItemReal.getEventReflect();
				loss = eventItemReal.getEventLoss();
				event = eventItemReal.getEventCmt();

				// Order matters: the splitter loss bands are tested before the REF and LOS rules,
				// so a REF event with 4.0 dB loss is labelled SPLIT1:2, not CON. Each band
				// includes its lower bound, so exactly 5.00 dB gives SPLIT1:4. END events, and any
				// event with 20 dB or more that matches no later rule, get an empty comment.
				if (!event.equals("END") && loss >= 3.00 && loss < 5.00)
					type = "SPLIT1:2";
				else if (!event.equals("END") && loss >= 5.00 && loss < 9.00)
					type = "SPLIT1:4";
				else if (!event.equals("END") && loss >= 9.00 && loss < 13.00)
					type = "SPLIT1:8";
				else if (!event.equals("END") && loss >= 13.00 && loss < 16.00)
					type = "SPLIT1:16";
				else if (!event.equals("END") && loss >= 16.00 && loss < 20.00)
					type = "SPLIT1:32";
				else if (event.equals("REF") && loss <= 0.70)
					type = "CON";
				else if (event.equals("LOS") && loss <= 0.30 && refl == 0.00)
					type = "SPLICE";
				else
					type = "";

				// Event rows start at index 16, right after the header row at 15, and the NO.
				// column counts from 1.
				Row row17 = sheet.createRow(16 + j);
				Cell r36 = row17.createCell(0);
				r36.setCellValue("" + (cnt));
				Cell r37 = row17.createCell(1);
				r37.setCellValue(event);
				Cell r38 = row17.createCell(2);
				r38.setCellValue(type);
				Cell r39 = row17.createCell(3);
				// Distance comes in kilometres and is written in metres with two decimals, so
				// 1.2345 km becomes "1234.50m" (the decimal mark follows the default locale).
				r39.setCellValue(String.format("%.2f", dist * 1000) + "m");
				Cell r40 = row17.createCell(4);
				r40.setCellValue(String.format("%.2f", loss) + "dB");
				Cell r41 = row17.createCell(5);
				r41.setCellValue(String.format("%.2f", refl) + "dB");
				cnt = cnt + 1;
				j = j + 1;
			}
			
			
			//Save the workbook as .xls file
			File file = new File(folder, filename1+".xls");
			FileOutputStream fos;
			try {
				fos = new FileOutputStream(file);
			    workbook.write(fos);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The toast is shown even when the write above failed, because the IOException is only
			// printed.
			Toast.makeText(getApplicationContext(),R.string.xls_saved,Toast.LENGTH_SHORT).show();
	    }
	   
	   public void savePdf(){
	    	ArrayList<String> listData = new ArrayList<String>();
			File folder = new File(Environment.getExternalStorageDirectory()+ File.separator + "GCIotdr" + File.separator + "pdf" + File.separator);
			folder.mkdirs();
			
		    if(pref.getOpenModFile()==0){
		    	filename1 = pref.getSORFileName() ;
		    }else{
		    	filename1 = pref.getSORFileName() + "_MOD";
		    }
			
	    	String dis = "";
	    	// Same range text as the spreadsheet: 0 means automatic.
	    	if( ( pref.getDistanceSpanEx() == 0 ) ){
		    	dis = "Auto-" + pref.getAutoKm() ;
	    	}else{ dis = String.valueOf(pref.getDistanceSpanEx()); } 
	    	
	    	String cor = "";
	    	if(pref.getCoreSOR().equals(""))
	    	{
		    	coreInt = 0;
		    	cor = "";
	    	}
	    	else
	    	{
		    	// Same conversion as in saveExcel: "3" gives coreInt 2, and non-numeric text
		    	// throws NumberFormatException.
		    	coreInt = Integer.valueOf(pref.getCoreSOR())-1;
		    	cor = String.valueOf(coreInt);
	    	}
			    
			// rect for page size
			Rectangle pagesize = new Rectangle(297, 420);
			
			// Creating PDF document with defined page size and borders
			Document document = new Document(pagesize, 30, 40, 20, 76); //marginLeft, marginRight, marginTop, marginBottom
			
			// Blank paragraph
			Paragraph paragraph = new Paragraph();
			
			// Main table
			PdfPTable table11 = new PdfPTable(2);
			table11.setWidthPercentage(100);
			
			// Body content screen bitmap

			leftSideGraph.setDrawingCacheEnabled(true);
	        // The drawing cache is copied before caching is switched off, because the cache bitmap
	        // belongs to the view and may be released once caching is disabled.
	        Bitmap screenorig = Bitmap.createBitmap(leftSideGraph.getDrawingCache());
	        leftSideGraph.setDrawingCacheEnabled(false);
	        // This second bitmap covers the full width and height of the first, so it is a plain
	        // copy of the captured graph.
	        Bitmap screen = Bitmap.createBitmap(screenorig, 0, 0, screenorig.getWidth(), screenorig.getHeight());
			
			
			// Fonts
			Font f1 = FontFactory.getFont(FontFactory.COURIER_BOLD, 6);
			f1.setColor(BaseColor.BLACK);
			Font f2 = FontFactory.getFont(FontFactory.COURIER, 4);
			f2.setColor(BaseColor.BLUE);
			// Strings for content
			Paragraph p = new Paragraph("OTDR Measurement Result \n\n", f1);
			p.setAlignment(com.itextpdf.text.Element.ALIGN_CENTER);
			Paragraph pFile = new Paragraph("File: " + filename1 + ".sor" , f2);
			pFile.setAlignment(com.itextpdf.text.Element.ALIGN_CENTER);
			Paragraph p1 = new Paragraph("Event List \n\n", f1);
			p1.setAlignment(com.itextpdf.text.Element.ALIGN_CENTER);
			Paragraph p2 = new Paragraph("Trace Capture \n\n", f1);
			p2.setAlignment(com.itextpdf.text.Element.ALIGN_CENTER);
			
			PdfPCell cell1 = new PdfPCell();
			cell1.setBorder(Rectangle.NO_BORDER);
			// Two equal relative widths give label and value columns of half each.
			PdfPTable table = new PdfPTable(new float[] { 15, 15 });
			table.addCell(new com.itextpdf.text.Phrase("Date: ", FontFactory.getFont(FontFactory.HELVETICA, 4)));
			table.addCell(new com.itextpdf.text.Phrase(pref.getDate(), FontFactory.getFont(FontFactory.COURIER, 4)));
			table.setHeaderRows(1);
			table.addCell(new com.itextpdf.text.Phrase("Time: ", FontFactory.getFont(FontFactory.HELVETICA, 4)));
			table.addCell(new com.itextpdf.text.Phrase(pref.getTime(), FontFactory.getFont(FontFactory.COURIER, 4)));
			table.setHeaderRows(2);
			table.addCell(new com.itextpdf.text.Phrase("Device: ", FontFactory.getFont(FontFactory.HELVETICA, 4)));
			table.addCell(new com.itextpdf.text.Phrase("OFIX 2.0", FontFactory.getFont(FontFactory.COURIER, 4)));
			table.addCell(new com.itextpdf.text.Phrase("Location: ", FontFactory.getFont(FontFactory.HELVETICA, 4)));
			table.addCell(new com.itextpdf.text.Phrase(pref.getPrefixSOR(), FontFactory.getFont(FontFactory.COURIER, 4)));
			table.addCell(new com.itextpdf.text.Phrase("Operator: ", FontFactory.getFont(FontFactory.HELVETICA, 4)));
			table.addCell(new com.itextpdf.text.Phrase("", FontFactory.getFont(FontFactory.COURIER, 4)));
			table.addCell(new com.itextpdf.text.Phrase("Fiber Type: ", FontFactory.getFont(FontFactory.HELVETICA, 4)));
			table.addCell(new com.itextpdf.text.Phrase("", FontFactory.getFont(FontFactory.COURIER, 4)));
			table.addCell(new com.itextpdf.text.Phrase("Core No: ", FontFactory.getFont(FontFactory.HELVETICA, 4)));
			table.addCell(new com.itextpdf.text.Phrase(String.valueOf(cor), FontFactory.getFont(FontFactory.COURIER, 4)));
			table.addCell(new com.itextpdf.text.Phrase("Comment: ", FontFactory.getFont(FontFactory.HELVETICA, 4)));
			table.addCell(new com.itextpdf.text.Phrase(" ", FontFactory.getFont(FontFactory.COURIER, 4)));
			cell1.addElement(table);
			table11.addCell(cell1);

			PdfPCell cell2 = new PdfPCell();
			cell2.setBorder(Rectangle.NO_BORDER);
			PdfPTable table1 = new PdfPTable(new float[] { 15, 15 });
			table1.addCell(new com.itextpdf.text.Phrase("Wavelength: ", FontFactory.getFont(FontFactory.HELVETICA, 4)));
			table1.addCell(new com.itextpdf.text.Phrase(String.valueOf(pref.getChooseWaveLength()) + " nm", FontFactory.getFont(FontFactory.COURIER, 4)));
			table.setHeaderRows(1);
			table1.addCell(new com.itextpdf.text.Phrase("Pulsewidth: ", FontFactory.getFont(FontFactory.HELVETICA, 4)));
			table1.addCell(new com.itextpdf.text.Phrase(String.valueOf(pref.get___RealPulseWidth()) + " ns", FontFactory.getFont(FontFactory.COURIER, 4)));
			table.setHeaderRows(2);
			table1.addCell(new com.itextpdf.text.Phrase("Average: ", FontFactory.getFont(FontFactory.HELVETICA, 4)));
			table1.addCell(new com.itextpdf.text.Phrase(String.valueOf(pref.getAverageEx()), FontFactory.getFont(FontFactory.COURIER, 4)));		
			table1.addCell(new com.itextpdf.text.Phrase("Range: ", FontFactory.getFont(FontFactory.HELVETICA, 4)));
			table1.addCell(new com.itextpdf.text.Phrase(dis + " Km", FontFactory.getFont(FontFactory.COURIER, 4)));
			table1.addCell(new com.itextpdf.text.Phrase("Launch Position: ", FontFactory.getFont(FontFactory.HELVETICA, 4)));
			table1.addCell(new com.itextpdf.text.Phrase(pref.getStartPos() + " m", FontFactory.getFont(FontFactory.COURIER, 4)));			
			table1.addCell(new com.itextpdf.text.Phrase("IOR: ", FontFactory.getFont(FontFactory.HELVETICA, 4)));
			table1.addCell(new com.itextpdf.text.Phrase(String.valueOf(pref.getIOREx()), FontFactory.getFont(FontFactory.COURIER, 4)));
			table1.addCell(new com.itextpdf.text.Phrase("Firmware: ", FontFactory.getFont(FontFactory.HELVETICA, 4)));
			table1.addCell(new com.itextpdf.text.Phrase(String.valueOf(pref.getOtdrHW()), FontFactory.getFont(FontFactory.COURIER, 4)));
			table1.addCell(new com.itextpdf.text.Phrase("OFIX App: ", FontFactory.getFont(FontFactory.HELVETICA, 4)));
			table1.addCell(new com.itextpdf.text.Phrase(String.valueOf(currentVersion), FontFactory.getFont(FontFactory.COURIER, 4)));
			cell2.addElement(table1);
			table11.addCell(cell2);
			
			// Event list table
			PdfPTable table2 = new PdfPTable(new float[] { 2, 4, 4, 6, 6, 6});
			// Setups up header
			table2.getDefaultCell().setHorizontalAlignment(com.itextpdf.text.Element.ALIGN_CENTER);

			table2.addCell(new Phrase("NO.", FontFactory.getFont(FontFactory.COURIER_BOLD, 4)));
			table2.addCell(new Phrase("EVENT", FontFactory.getFont(FontFactory.COURIER_BOLD, 4)));
			table2.addCell(new Phrase("COMMENT", FontFactory.getFont(FontFactory.COURIER_BOLD, 4)));
			table2.addCell(new Phrase("DISTANCE", FontFactory.getFont(FontFactory.COURIER_BOLD, 4)));
			table2.addCell(new Phrase("LOSS", FontFactory.getFont(FontFactory.COURIER_BOLD, 4)));
			table2.addCell(new Phrase("REFLECTION", FontFactory.getFont(FontFactory.COURIER_BOLD, 4)));

		    // /////////////////////////////////
		    // Event list iteratie
		    // /////////////////////////////////
			double dist;
			double refl;
			double loss;
			String event;
			String type = "";
			int cnt = 1;
			for (KeyEvents.EventItemReal eventItemReal : eventList1) {
				dist = eventItemReal.getEventLocationKm();
				refl = eventItemReal.getEventReflect();
				loss = eventItemReal.getEventLoss();
				event = eventItemReal.getEventCmt();

				// Same classification as in the spreadsheet: splitter bands first, then CON and
				// SPLICE. Keep both copies in step so the two exports label events alike.
				if (!event.equals("END") && loss >= 3.00 && loss < 5.00)
					type = "SPLIT1:2";
				else if (!event.equals("END") && loss >= 5.00 && loss < 9.00)
					type = "SPLIT1:4";
				else if (!event.equals("END") && loss >= 9.00 && loss < 13.00)
					type = "SPLIT1:8";
				else if (!event.equals("END") && loss >= 13.00 && loss < 16.00)
					type = "SPLIT1:16";
				else if (!event.equals("END") && loss >= 16.00 && loss < 20.00)
					type = "SPLIT1:32";
				else if (event.equals("REF") && loss <= 0.70)
					type = "CON";
				else if (event.equals("LOS") && loss <= 0.30 && refl == 0.00)
					type = "SPLICE";
				else
					type = "";

				table2.addCell(new Phrase("" + (cnt), 
						FontFactory.getFont(FontFactory.COURIER, 4)));
				table2.addCell(new Phrase(event, 
						FontFactory.getFont(FontFactory.COURIER, 4)));
				table2.addCell(new Phrase(type, 
						FontFactory.getFont(FontFactory.COURIER, 4)));	
				table2.addCell(new Phrase(String.format("%.2f", dist * 1000) + "m", 
						FontFactory.getFont(FontFactory.COURIER, 4)));
				table2.addCell(new Phrase(String.format("%.2f", loss) + "dB", 
						FontFactory.getFont(FontFactory.COURIER, 4)));
				table2.addCell(new Phrase(String.format("%.2f", refl) + "dB", 
						FontFactory.getFont(FontFactory.COURIER, 4)));

				cnt = cnt + 1;
			}
			
			try {
				//Saving the document
				File file = new File(folder, filename1+".pdf");
				// The writer has to be attached before document.open(). Content added after open()
				// goes to this file.
				PdfWriter.getInstance(document, new FileOutputStream(file));
				Chunk glue = new Chunk(new VerticalPositionMark());

				document.open();
				document.add(p);
				document.add(pFile);
				paragraph.add(table11);
				document.add(paragraph);
				
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// The graph is embedded as a JPEG at quality 100. The bytes are also kept in the
				// public field.
				screen.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				bytes = stream.toByteArray();
				stream.flush();
				stream.close();
		 
				// The image has an absolute position, so it does not move with the text flow.
				addImage(document, bytes);

				document.add(p1);
				document.add(table2);
				// A VerticalPositionMark chunk places a position marker, not visible text, before
				// the trace-capture heading.
				document.add(glue);
				document.add(p2);
				// Closing the document writes the PDF trailer. Without it the file is left
				// incomplete.
				document.close();	
				Toast.makeText(getApplicationContext(),R.string.pdf_saved,Toast.LENGTH_SHORT).show();
				
			} catch (IOException e) { 
				e.printStackTrace();
			} catch (DocumentException e) {
				e.printStackTrace();
			} 
			
			
	    }
	   
	    /**
	     * Places the JPEG at a fixed spot near the bottom-left of the page. If loading the image
	     * fails, the error is only printed and image stays null.
	     */
	    private static void addImage(Document document, byte[] byteArray) {
	        Image image = null;
			try {
				image = Image.getInstance(byteArray);
				// scaleToFit keeps the aspect ratio while fitting inside 200 by 150 points. For
				// example, a 400x200 bitmap becomes 200x100.
				image.scaleToFit(200, 150);
				// The coordinates are measured from the bottom-left corner of the page: 45 points
				// in from the left edge and 20 points up from the bottom.
				image.setAbsolutePosition(45, 20);
			} catch (BadElementException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
	        try {
				document.add(image);
			} catch (DocumentException e) {
				e.printStackTrace();
			}
	    }

   

}
