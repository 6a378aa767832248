/*
 * Reads the Excel file at the "file" extra's path with jxl and lists each row of its first sheet
 * as one line of cell texts joined by "  |  ".
 */
package com.zalvivex.keyuanbao.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvivex.keyuanbao.R;
import com.zalvivex.keyuanbao.base.BaseActivity;

import java.io.File;
import java.util.ArrayList;

import jxl.Sheet;
import jxl.Workbook;

/**
 * Shows an exported Excel file: its name and the rows of its first sheet, three columns, or four
 * when the "type" extra says the legal representative column is there.
 */
public class ExcelDataActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_excel_data);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        File file = new File(getIntent().getStringExtra("file"));
        ((TextView) findViewById(R.id.tv_title)).setText(file.getName());
        // Without the "type" extra, three columns are shown.
        int columns = getIntent().getBooleanExtra("type", false) ? 4 : 3;
        ArrayList<String> rows = new ArrayList<>();
        try {
            Workbook book = Workbook.getWorkbook(file);
            Sheet sheet = book.getSheet(0);
            for (int r = 0; r < sheet.getRows(); r++) {
                StringBuilder row = new StringBuilder();
                // The loop also stops at the sheet's width: a two-column sheet gives "a  |  b"
                // even when four columns are asked for.
                for (int c = 0; c < columns && c < sheet.getColumns(); c++) {
                    row.append(c == 0 ? "" : "  |  ").append(sheet.getCell(c, r).getContents());
                }
                rows.add(row.toString());
            }
            book.close();
        } catch (Exception e) {
            showToast("无法读取表格");
        }
        ((ListView) findViewById(R.id.lv_listView)).setAdapter(
                new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
