/*
 * Reads the asset sugar_upgrades/migration.sql line by line on a background thread and runs each
 * line as a SQL statement through SugarRecord, then calls the callback on the UI thread. An
 * activity must be set, through setActivity or setContext (both set the same field), before
 * execute, because doInBackground opens the asset through it.
 */
package net.quavator.chamathnotice.task;

import android.app.Activity;
import android.os.AsyncTask;

import com.orm.SugarRecord;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class MigrationTask extends AsyncTask<String, Integer, String> {
    private String migrationSQL;
    private Activity activity;
    private MigrationCallback callback;

    public interface MigrationCallback {
        void done();
    }

    public MigrationTask() {

    }

    public void setContext(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(MigrationCallback callback) {
        this.callback = callback;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(String... params) {
        BufferedReader br = null;

        try {
            br = new BufferedReader(new InputStreamReader(activity.getAssets().open("sugar_upgrades/migration.sql")));
            String sSQL = null;
            // Each line is treated as one full statement. A failing statement is logged and
            // skipped so the lines after it still run.
            while((sSQL = br.readLine()) != null) {
                try {
                    SugarRecord.executeQuery(sSQL);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        catch (IOException io) {
            io.printStackTrace();
        }
        finally {
            try {
                if (br != null) {
                    br.close();
                }
            }
            catch (IOException io){}
        }
        return "";
    }

    @Override
    protected void onPostExecute(String s) {
        // A null callback is allowed; the task then just finishes silently.
        if (callback != null) {
            callback.done();
        }
    }
}
