/*
 * Activity without a layout that returns the raw contents of prefs.json to its caller as the
 * "result" extra with RESULT_OK, then finishes at once; any failure to open or read the file
 * yields "".
 */
package com.mc.miband;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class SharePreferences extends ActionBarActivity {

    /**
     * Concatenates lines without separators, because readLine drops line terminators, so "a\nb"
     * becomes "ab". On IOException the text read so far is returned, and closing the reader also
     * closes the wrapped stream.
     */
    private static String readAll(InputStreamReader input) {
        StringBuilder output = new StringBuilder();
        String line;
        BufferedReader reader = null;

        try {
            reader = new BufferedReader(input);
            while ((line = reader.readLine()) != null) {
                output.append(line);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }

        return output.toString();
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String result;

        try {
            FileInputStream fileToRead = this.openFileInput("prefs.json");
            result = readAll(new InputStreamReader(fileToRead));
            fileToRead.close();
        } catch(Exception e) {
            result = "";
        }

        Intent resultIntent = new Intent();

        resultIntent.putExtra("result", result);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
	}
}
