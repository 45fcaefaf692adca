/*
 * Base class for Sugar ORM records. It stamps each new instance with a creation Date, looks up a
 * record by one column, and saves records off the main thread. saveAsync stores the listener on
 * the record and then runs SaveTask. SaveTask calls save() in the background and notifies that
 * listener when the save is done.
 */
package net.quavator.chamathnotice.vo;

import android.os.AsyncTask;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;
import com.orm.query.Condition;
import com.orm.query.Select;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Base extends SugarRecord {

    private Date createItem;


    @Ignore
    public boolean multiDex;

    public Base()
    {
        createItem = new Date();


    }




    public Date getCreateItem() {
        return createItem;
    }


    /**
     * An invalid pattern or a null createItem throws inside the try, so the method returns an
     * empty string instead of failing.
     */
    public String getCreateItem(String format){

        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            return sdf.format(createItem);
        }catch(Exception e)
        {
            return "";
        }



    }


    public void setCreateItem(Date createItem) {
        this.createItem = createItem;
    }



    private SaveAsyncListener saveAsyncListener;

    public SaveAsyncListener getSaveAsyncListener() {
        return saveAsyncListener;
    }

    public void removeSaveAsyncListener() {
        this.saveAsyncListener = null;
    }

    public interface SaveAsyncListener {
        void saveDone();
    }


    /**
     * Returns the first row of type whose column id equals key. It returns null when no row
     * matches, and ignores any extra matches.
     */
    public static <T> T findById(Class<T> type, String id, String key){

        List<T> list = Select.from(type).where(Condition.prop(id).eq(key)).list();
        return (list == null || list.size() == 0) ? null : type.cast(list.get(0));
    }



    public void saveAsync( SaveAsyncListener saveAsyncListener  ){
        this.saveAsyncListener = saveAsyncListener;

        // The record passes itself as the task parameter, and doInBackground casts it back to
        // Base.
        new SaveTask().execute(this);
    }


    private class SaveTask extends AsyncTask<Object, Integer, Long> {
        private Base base;

        @Override
        protected Long doInBackground(Object... params) {
            base = (Base)params[0];
            return base.save();
        }

        @Override
        protected void onPostExecute( Long result) {
            // The listener is read only after the save finishes. If removeSaveAsyncListener runs
            // before then, no callback is made.
            if(base.getSaveAsyncListener() != null) base.getSaveAsyncListener().saveDone();
        }
    }


}
