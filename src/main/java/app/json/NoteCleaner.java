/*
 * Removes a deleted note's local traces. cleanupDeleted looks up every stored record that shares
 * the change's server row id and deletes the image files referenced by Image and QuickNote
 * records. It then deletes the rows and calls deleteNote to cancel the notifications of the
 * record's task items. The Context given to the constructor serves both the database access and
 * the notification calls.
 */
package app.json;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.NoteUtils;
import app.db.MasterDao;
import app.model.ChangeRecord;
import app.model.ImageItem;
import app.model.NoteRecord;
import app.model.QuickNoteData;
import app.model.TaskItem;

public class NoteCleaner {

    Context context;
    public NoteCleaner(Context context){
        this.context=context;
    }

    /**
     * Records whose data is null or empty are left alone. QuickNote data is parsed as JSON and
     * each contained task item has its notification cancelled. Any other type is first turned into
     * a single task item by NoteUtils.toGroupItem. A JSONException is only printed, so in that
     * case nothing is cancelled.
     */
    public void deleteNote(NoteRecord change) {

        if(change.getData()==null){

        }else  if(change.getData().equalsIgnoreCase("")){

        }else {

            if(change.getType().equalsIgnoreCase("QuickNote")){

                try {

                    JSONObject quickNoteJson=new JSONObject(change.getData());

                    QuickNoteData quickNoteParsed= JsonModelParser.parseQuickNote(quickNoteJson);

                    ArrayList<TaskItem> taskItems=quickNoteParsed.getItems();

                    for(TaskItem task:taskItems){

                        NoteUtils.cancelItemNotification(context,task);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }else {

                TaskItem taskData= NoteUtils.toGroupItem(context,change);

                NoteUtils.cancelItemNotification(context,taskData);

            }
        }
    }





    /**
     * Does nothing when no file exists at the path, and the boolean result of delete is ignored.
     */
    public void deleteFile(String filePath){
        File file = new File(filePath);

        if(file.exists()){

            file.delete();
        }
    }

    public void cleanupDeleted(ChangeRecord change){

        MasterDao dao=new MasterDao(context);

        // Several local records can share one server row id, and each of them is cleaned up below.
        ArrayList<NoteRecord> recordFound=dao.getTasksByServerRowId(change.getNote().getServerRowId());

        NoteRecord task = null;

        if(recordFound!=null && recordFound.size()>0){

            for(int i=0;i<recordFound.size();i++){

                task=recordFound.get(i);

                String taskType=task.getType();

                if(taskType.equalsIgnoreCase("Image") || taskType.equalsIgnoreCase("QuickNote") ){

                    if(task.getData()==null){

                    }else  if(task.getData().equalsIgnoreCase("")){

                    }else {

                        if(task.getType().equalsIgnoreCase("Image")){

                            // findImage yields only the last entry of the "Image" array, so only
                            // that file is removed for an Image record.
                            ImageItem image=findImage(task);

                            if(image!=null){
                                deleteFile(image.getImagePath());
                            }
                        }else if(task.getType().equalsIgnoreCase("QuickNote")){

                            for(ImageItem image: NoteUtils.getImagesOf(task)){
                                deleteFile(image.getImagePath());
                            }

                        }

                    }

                }

                // Runs for every matching record after its files are handled. The server row id
                // must be a numeric string or parseInt throws NumberFormatException.
                dao.deleteByServerRowId(Integer.parseInt(change.getNote().getServerRowId()));

                deleteNote(task);

            }

        }
    }

    /**
     * Returns the last item parsed from the "Image" array of the record's JSON data. It returns
     * null when the key is missing, the array is empty or the data isn't valid JSON, because
     * getJSONArray throws in the first and last cases.
     */
    public ImageItem findImage(NoteRecord change){

        ImageItem image = null;

        try {

           JSONObject jsonObj=new JSONObject(change.getData());

            JSONArray list=jsonObj.getJSONArray("Image");


            if(list!=null && list.length()>0){

                for(int i=0;i<list.length();i++){

                   image= JsonModelParser.parseImage(list.getJSONObject(i));

                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return image;
    }

}
