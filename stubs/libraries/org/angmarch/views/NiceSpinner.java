// Stand-in for angmarch NiceSpinner (not the real library): a TextView showing the chosen row; a tap lists the rows in a dialog.
package org.angmarch.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.List;

public class NiceSpinner extends TextView {
    private List<?> items;

    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showRows();
            }
        });
    }

    public <T> void attachDataSource(List<T> list) {
        items = list;
        if (!list.isEmpty()) {
            setText(String.valueOf(list.get(0)));
        }
    }

    private void showRows() {
        if (items == null) {
            return;
        }
        final String[] rows = new String[items.size()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = String.valueOf(items.get(i));
        }
        // The rows open in an AlertDialog here, where the real NiceSpinner drops them down in a
        // popup list anchored under the view.
        new AlertDialog.Builder(getContext())
                .setItems(rows, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setText(rows[which]);
                    }
                })
                .show();
    }
}
