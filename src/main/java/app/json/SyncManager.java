/*
 * Prepares local records for upload. The loaders read single note, list, map and image items, or
 * every item under a parent id, from their DAOs. pendingChanges reads unsynced master rows and
 * fills in a default type, action and server row id. sync remaps each change's action code and
 * hands it to SyncManager2. sync also reads the sync-enabled flag and last revision id from the
 * "pref" SharedPreferences, and uses the static AppConstants.syncLock flag so that a call made
 * while one is running does nothing.
 */
package app.json;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import app.model.ChangeRecord;
import app.model.ImageItem;
import app.model.ListEntry;
import app.model.ListItem;
import app.model.MapItem;
import app.model.NoteItem;
import app.model.NoteRecord;
import app.model.QuickNoteData;
import app.model.TaskItem;

import app.AppConstants;
import app.NoteUtils;
import app.PrefKeys;
import app.db.ImageDao;
import app.db.ListDao;
import app.db.MapDao;
import app.db.MasterDao;
import app.db.NoteDao;
import app.db.SubTaskDao;

/**
 * Collects unsynced master rows and sends at most one per run to SyncManager2. When
 * nothing is pending, it sends an action 14 request instead.
 */
public class SyncManager {
    public SharedPreferences prefs;
    public SyncManager() {
    }
    public ImageItem loadImage(Context appContext, int id){
        ImageDao mDb = new ImageDao(appContext);
        ImageItem dataItem = mDb.getById(id);
        return dataItem;
    }
    /**
     * The subtask lookup uses the id of the loaded list, so a list must exist for this id. Its
     * entries are replaced with the subtasks stored for it.
     */
    public ListItem loadList(Context appContext, int id){
        ListDao mDb = new ListDao(appContext);
        ListItem dataItem = mDb.getById(id);
        SubTaskDao mSDb = new SubTaskDao(appContext);
        ArrayList<ListEntry> sub = mSDb.getByListId(dataItem.getId());
        dataItem.setEntries(sub);
        return dataItem;
    }
    public MapItem loadMap(Context appContext, int id){
        MapDao mDb = new MapDao(appContext);
        MapItem dataItem = mDb.getById(id);
        return dataItem;
    }
    public NoteItem loadNote(Context appContext, int id){
        NoteDao mDb = new NoteDao(appContext);
        NoteItem dataItem = mDb.getById(id);
        return dataItem;
    }
    /**
     * Gathers notes, then lists with their subtasks, then images under the parent id, in that
     * order, so the result holds only Note, List and Image items. It returns null, not an empty
     * object, when nothing is found.
     */
    public QuickNoteData loadAll(Context appContext, int id){
        QuickNoteData quickNote = null;
        ArrayList<TaskItem> dataItems = new ArrayList<TaskItem>();
        NoteDao mDb = new NoteDao(appContext);
        if(mDb.countByParent(id)!=0) {
            for (NoteItem dataItem : mDb.getByParent(id)) {
                TaskItem item = new TaskItem();
                item.setType("Note");
                item.setNote(dataItem);
                dataItems.add(item);
            }
        }
        ListDao lDb = new ListDao(appContext);
        // A list group counts as present when the DAO returns a non-zero id for it.
        if(lDb.getIdByGroup(id)!=0) {
            for (ListItem dataItem : lDb.getListsByGroup(id)) {
                SubTaskDao lSDb = new SubTaskDao(appContext);
                ArrayList<ListEntry> sub = lSDb.getByListId(dataItem.getId());
                dataItem.setEntries(sub);
                TaskItem item = new TaskItem();
                item.setType("List");
                item.setList(dataItem);
                dataItems.add(item);
            }
        }
        ImageDao iDb = new ImageDao(appContext);
        if(iDb.countByParent(id)!=0) {
            for (ImageItem dataItem : iDb.getByParent(id)) {
                TaskItem item = new TaskItem();
                item.setImage(dataItem);
                item.setType("Image");
                dataItems.add(item);
            }
        }
        if(dataItems.size()>0) {
            quickNote = new QuickNoteData();
            quickNote.setItems(dataItems);
        }
        return quickNote;
    }

    /**
     * Normalizes each unsynced row of the default user: an empty type becomes "QuickNote", a
     * missing or empty action becomes "11", and a null server row id becomes "0", so later checks
     * can compare against "0". Nothing is written back to the database here.
     */
    public ArrayList<ChangeRecord> pendingChanges(Context appContext){
        MasterDao mDb = new MasterDao(appContext);
        ArrayList<NoteRecord> changes = mDb.getUnsyncedTasks(AppConstants.defaultId);
        ArrayList<ChangeRecord> dataItems = new ArrayList<ChangeRecord>();
        if (changes.size() > 0) {
            for (NoteRecord dataItem : changes) {
                ChangeRecord item = new ChangeRecord();
                if (dataItem.getType().equalsIgnoreCase("")) {
                    dataItem.setType("QuickNote");
                }
                if (dataItem.getActionType()==null || dataItem.getActionType().equalsIgnoreCase("")) dataItem.setActionType("11");
                if (dataItem.getServerRowId() == null) {
                    dataItem.setServerRowId("0");
                }
                item.setNote(dataItem);
                dataItems.add(item);
            }
        }
        return dataItems;
    }

    public void sync(Context appContext, final Boolean broadCast){
        prefs = appContext.getSharedPreferences("pref", appContext.MODE_PRIVATE);
        // The preference is copied into the static flag on every call. When sync is disabled, the
        // method returns before touching the lock.
        AppConstants.syncInProgress = prefs.getBoolean(PrefKeys.syncStatusKey, false);
        if(AppConstants.syncInProgress==false){
            return ;
        }
        // While the lock is held, a further call returns without doing anything. The lock is
        // released after the whole block, whether or not a change was dispatched.
        if(AppConstants.syncLock==false) {
            AppConstants.syncLock=true;
            ArrayList<ChangeRecord> changes = pendingChanges(appContext);
            if (changes.size() > 0) {
                for (ChangeRecord dataItem : changes) {
                    try {
                        // check if last sync is there set that revision no else set sync revision 0
                        String lastRevisionId = prefs.getString(PrefKeys.revisionIdKey, "0");
                        dataItem.getNote().setRevisionId(lastRevisionId);
                        dataItem.getNote().setLastUpdatedUTCDate(NoteUtils.utcTimestamp());
                        dataItem.getNote().setUserID(AppConstants.defaultId);
                        // Before dispatch, 13 with no server row id is cleaned up locally and
                        // skipped, and 12 without a server row becomes 11. 15 becomes 12 when a
                        // server row exists and 11 otherwise. Only the 11 results are written back
                        // into the record, so a 15 with server row "77" is dispatched as 12 while
                        // the record, and the ActionType from changeToJson, still carry 15.
                        int actionType = Integer.parseInt(dataItem.getNote().getActionType()+"");
                        if(actionType==13) {
                            if(dataItem.getNote().getServerRowId()==null || dataItem.getNote().getServerRowId().equalsIgnoreCase("0")) {
                                NoteCleaner cleaner = new NoteCleaner(appContext);
                                cleaner.cleanupDeleted(dataItem);
                                // continue moves to the next pending change, so a run whose first
                                // change is a locally cleaned delete still dispatches the change
                                // after it.
                                continue;
                            }
                        }else if(actionType==12) {
                            if(dataItem.getNote().getServerRowId().equalsIgnoreCase("0")){
                                actionType=11;
                                dataItem.getNote().setActionType(actionType+"");
                            }
                        }else if(actionType==15) {
                            if(!dataItem.getNote().getServerRowId().equalsIgnoreCase("0")){
                                actionType=12;
                            }else{
                                actionType=11;
                                dataItem.getNote().setActionType(actionType+"");
                            }
                        }
                        SyncManager2 dispatcher = new SyncManager2(appContext, broadCast);
                        dispatcher.dispatchRequest(appContext, actionType, dataItem);
                        // only the first dispatched change is handled per run
                        break;
                    } catch (Exception e) {
                        // A failure here, including a non-numeric action code, skips the break, so
                        // the loop tries the next pending change.
                        NoteUtils.dismissProgressDialog();
                        e.printStackTrace();
                    }
                }
            } else {
                // With nothing pending, an empty record holding only the last revision id and the
                // user id is dispatched as action 14, with no server row id set.
                ChangeRecord dataItem = new ChangeRecord();
                NoteRecord rec = new NoteRecord();
                String lastRevisionId = prefs.getString(PrefKeys.revisionIdKey, "0");
                rec.setRevisionId(lastRevisionId);
                rec.setUserID(AppConstants.defaultId);
                dataItem.setNote(rec);
                SyncManager2 dispatcher = new SyncManager2(appContext, broadCast);
                dispatcher.dispatchRequest(appContext, 14, dataItem);
            }
            AppConstants.syncLock=false;
        }

    }

}
