/*
 * Shows a per-row action dialog for one application in ApplicationListAdapter. The dialog lists
 * two choices, which go to AppActionChoiceListener, and a cancel button, which goes to
 * CancelClickListener. Both listeners read this object's adapter and application fields, so those
 * fields are package-visible.
 */
package com.mc.miband.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ArrayAdapter;

import com.mc.miband.R;
import com.mc.miband.model.Application;

class AppActionClickListener implements View.OnClickListener {
    final ApplicationListAdapter adapter;
    final Application application;

    AppActionClickListener(ApplicationListAdapter adapter, Application application) {
        this.adapter = adapter;
        this.application = application;
    }

    @Override
    public void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context);

        builder.setIcon(R.drawable.ic_launcher_24);
        builder.setTitle(adapter.context.getString(R.string.main_choose_action));

        // The order of the adds fixes the indexes that AppActionChoiceListener tests: the custom
        // contact item is 0 and delete is 1.
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(adapter.context, android.R.layout.select_dialog_item);
        arrayAdapter.add(adapter.context.getString(R.string.main_add_custom_contact));
        arrayAdapter.add(adapter.context.getString(R.string.main_delete_app));

        // The cancel button only dismisses the dialog; nothing in the preferences changes.
        builder.setNegativeButton(adapter.context.getString(android.R.string.cancel), new CancelClickListener(this));

        builder.setAdapter(arrayAdapter, new AppActionChoiceListener(this));

        builder.show();
    }
}
