package com.zalvivex.keyuanbao.utils;

import android.content.Context;

import com.zalvivex.keyuanbao.dao.MapInfoEntity;

import java.io.File;
import java.util.List;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/** Writes record rows into an .xls file (jxl). */
public class ExcelUtil {

    /** Creates the workbook at path with one sheet whose first row holds the column names. */
    public static void initExcel(String path, String sheetName, String[] colNames) {
        try {
            WritableWorkbook book = Workbook.createWorkbook(new File(path));
            WritableSheet sheet = book.createSheet(sheetName, 0);
            for (int c = 0; c < colNames.length; c++) {
                sheet.addCell(new Label(c, 0, colNames[c]));
            }
            book.write();
            book.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Appends one row per entry (name, phone, address and, when asked, the legal representative). */
    public static void writeObjListToExcel(List<MapInfoEntity> list, String path, boolean withName, Context context) {
        try {
            File file = new File(path);
            Workbook old = Workbook.getWorkbook(file);
            WritableWorkbook book = Workbook.createWorkbook(file, old);
            WritableSheet sheet = book.getSheet(0);
            for (MapInfoEntity e : list) {
                int r = sheet.getRows();
                sheet.addCell(new Label(0, r, e.getStoreName()));
                sheet.addCell(new Label(1, r, e.getPhone()));
                sheet.addCell(new Label(2, r, e.getAddress()));
                if (withName) {
                    sheet.addCell(new Label(3, r, e.getLegalRepresentative()));
                }
            }
            book.write();
            book.close();
            old.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
