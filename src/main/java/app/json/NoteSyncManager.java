/*
 * Sends and fetches the images attached to Image and QuickNote notes during sync. syncNote decides
 * per change whether images still need uploading, and uploadImage schedules ImageUploadTask runs.
 * Their main-thread callbacks store the returned server id in the note JSON, save it, and
 * re-dispatch the change through SyncManager2 once no image in the note is pending.
 * downloadPending queues FileDownloadTask runs and uses the shared AppConstants.dataItems list as
 * a set of server ids in flight, so one image isn't fetched twice at once. Each of the three
 * Runnables does its network call through NoteUtils.runInBackground and posts its result handling
 * to the main looper.
 */
package app.json;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.ZentaRia.gen.R;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ApiClient;
import app.AppConstants;
import app.NoteUtils;
import app.db.MasterDao;
import app.model.ChangeRecord;
import app.model.ImageItem;
import app.model.NoteRecord;
import app.model.QuickNoteData;
import app.model.TaskItem;
import app.listener.NavigationListener;

public class NoteSyncManager {

    Context context;

    public NoteSyncManager(Context context){
        this.context=context;
    }

    /**
     * Returns true when nothing is left to send for this change. It returns false when an image is
     * still uploading or its local file is missing. Null or empty note data returns the initial
     * true.
     */
    public Boolean syncNote(String token,ChangeRecord change) {

        Boolean syncStatus = true;


         if(change.getNote().getData()==null){

         }else  if(change.getNote().getData().equalsIgnoreCase("")){

         }else {


            // Action type "15" needs no image work at all.
            if(change.getNote().getActionType().equalsIgnoreCase("15")){
               return syncStatus;
            }


             // For Image and QuickNote notes, action type "13" only starts an ImageDownloadTask
             // per image server id and returns true without uploading. Other note types fall
             // through to the checks below.
             if(change.getNote().getActionType().equalsIgnoreCase("13")){

                 if(change.getNote().getType().equalsIgnoreCase("Image")){

                     ImageItem image=getImage(change.getNote());

                     if(image!=null){

                         ImageDownloadTask imageZip=
                                 new ImageDownloadTask(context,token,image.getServerId());

                         NoteUtils.runInBackground(imageZip);

                     }

                     return syncStatus;

                 }else if(change.getNote().getType().equalsIgnoreCase("QuickNote")){

                     ArrayList<ImageItem> images= NoteUtils.getImagesOf(change.getNote());

                     if(images!=null && images.size()>0){

                         for(ImageItem image:images){

                             ImageDownloadTask imageZip=
                                     new ImageDownloadTask(context,token,image.getServerId());

                             NoteUtils.runInBackground(imageZip);

                         }

                     }

                     return true;

                 }

             }



            // Example: for an Image note whose file exists, server id 42 with status "1" gets true
            // from uploadImage. Server id 0 instead schedules an upload and gets false.
            if (change.getNote().getType().equalsIgnoreCase("Image")) {

                ImageItem image = getImage(change.getNote());

                if(image!=null){

                    File imageFile =new File(image.getImagePath());

                    if(imageFile.exists()){

                        syncStatus = uploadImage(token,image,change);

                    }else {

                        syncStatus = false;

                        //the local image file is missing

                        markFailed(change);
                    }
                }

            }else if(change.getNote().getType().equalsIgnoreCase("QuickNote")){


                ArrayList<ImageItem> images= NoteUtils.getImagesOf(change.getNote());

                if(images!=null && images.size()>0){

                    for(ImageItem image: images){

                        // Only images with status "0", or with status "1" but no server id yet,
                        // are handled. Each handled image overwrites syncStatus, so the returned
                        // value reflects the last such image.
                        if(image.getStatus().equalsIgnoreCase("0") || (image.getServerId()==0 && image.getStatus().equalsIgnoreCase("1"))){

                            if(image.getStatus().equalsIgnoreCase("2")){

                                return false;
                            }

                            File imageFile =new File(image.getImagePath());

                            if(imageFile.exists()){

                                syncStatus = uploadImage(token,image,change);

                            }else {

                                //one of the images in the note doesn't exist

                                syncStatus = false;

                                markFailed(change);
                            }
                        }
                    }
                }

            }




        }

        return syncStatus;
    }

    /**
     * Same extraction as NoteCleaner.findImage: the last item of the "Image" array, or null when
     * the key is missing, the array is empty or the data isn't JSON.
     */
    public ImageItem getImage(NoteRecord change){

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

    /**
     * Returns true only when the image already has a server id and its status isn't "0". Otherwise
     * background work is started and false is returned. In the upload case the upload callback
     * later saves the new server id and re-dispatches the change.
     */
    public boolean uploadImage(String token,ImageItem image,ChangeRecord change){

        if(image.getServerId()==0){
            //no server id yet, upload it...
            ImageUploadTask imageZip =
                    new ImageUploadTask(context,token,image,change);

            NoteUtils.runInBackground(imageZip);

            return false;

        }else {

            // A known server id with status "0" first sends the request for that id, then
            // schedules a fresh upload of the local file.
            if(image.getStatus().equalsIgnoreCase("0") &&  image.getServerId()!=0){

                ImageDownloadTask imageZip=
                        new ImageDownloadTask(context,token,image.getServerId());

                NoteUtils.runInBackground(imageZip);

                ImageUploadTask imageZip2 =
                        new ImageUploadTask(context,token,image,change);

                NoteUtils.runInBackground(imageZip2);

                return false;

            }else {



                return true;
            }

        }
    }

    /**
     * Uploads one image file. On the main thread it writes the returned "ImageId" into the note
     * data, saves the note by position id and, when the note is ready, dispatches the change
     * again.
     */
    private class ImageUploadTask implements Runnable {

        Context context;
        ImageItem image;
        String token;

        /**
         * Written on the background thread and read by the posted main-thread Runnable.
         */
        String response;
        ChangeRecord change;


        public ImageUploadTask(Context context,String token, ImageItem fileToUpload,ChangeRecord change) {
            this.context = context;
            this.image = fileToUpload;
            this.token=token;
            this.change=change;
        }

        @Override
        public void run() {

            // The note's JSON is only touched after this returns, inside the posted callback, so
            // all database writes happen on the main thread.
            response=new ApiClient().uploadImage(AppConstants.imageUrl,image.getImagePath(),token,NoteUtils.getAppVersion(context));

            //check results


            new Handler(Looper.getMainLooper()).post(new Runnable()
            {
                public void run()
                {

                    // With no connection the response is discarded and only a toast is shown.
                    if(!NoteUtils.isNetworkConnected(NoteSyncManager.this.context)){

                        Toast.makeText(NoteSyncManager.this.context, NoteSyncManager.this.context.getResources().getString(R.string.noInteretConnection), Toast.LENGTH_SHORT).show();
                        NoteUtils.dismissProgressDialog();

                    }else {

                        //parse the json response
                        if(response==null){
                            NoteUtils.dismissProgressDialog();

                        }else {

                            try {

                                JSONObject rootJson=new JSONObject(response);

                                // A response without an integer "ImageId" throws JSONException.
                                // The catch below then only dismisses the progress dialog and
                                // saves nothing.
                                int serverId=rootJson.getInt("ImageId");

                                // The ImageItem is mutated in place, so the object the caller
                                // passed in also carries the new server id and status "1".
                                image.setServerId(serverId);
                                image.setStatus("1");

                                JSONObject json;

                                NoteRecord task=change.getNote();

                                String taskType=task.getType();

                                // An Image note's data is replaced by a fresh object holding only
                                // the updated image under "Image".
                                if(taskType.equalsIgnoreCase("Image")){

                                    try {

                                        json=new JSONObject();
                                        json.put("Image",JsonSerializer.imageToJson(image));//image item with server id

                                        change.getNote().setData(json.toString());//update the description

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                }else if(taskType.equalsIgnoreCase("QuickNote")){

                                    json = attachImageToJson(change.getNote(),image);//attach updated image item to the quicknote JSON

                                    change.getNote().setData(json.toString());//update the description

                                }

                                MasterDao dao=new MasterDao(context);

                                dao.updateSyncDetailByPosition(change.getNote());


                                if(taskType.equalsIgnoreCase("Image")){

                                    // The action type string becomes the SyncManager2 command
                                    // code. A non-numeric value throws NumberFormatException,
                                    // which the JSONException catch does not handle.
                                    int iCmd=Integer.parseInt(""+change.getNote().getActionType());

                                    SyncManager2 syncManager=new SyncManager2(NoteSyncManager.this.context,false);

                                    syncManager.dispatchRequest(NoteSyncManager.this.context,iCmd,change);

                                }else if(taskType.equalsIgnoreCase("QuickNote")){

                                    // Read after the save above, so dbNote already contains the
                                    // updated JSON.
                                    NoteRecord dbNote=dao.findTaskByPosition(change.getNote().getPositionId());

                                    ArrayList<ImageItem> images= NoteUtils.getImagesOf(change.getNote());

                                    if(images!=null && images.size()>0){

                                        Boolean proceed=true;

                                        // Example: a QuickNote with two images uploading. The
                                        // first callback sees the other image still at server id 0
                                        // and stops. The second callback parses data that already
                                        // holds the first image's id, finds both set, and
                                        // dispatches.
                                        for(ImageItem img: images){

                                            if(img.getServerId()==0 || img.getStatus().equalsIgnoreCase("0")){
                                                proceed=false;
                                            }
                                        }

                                        if(proceed){

                                            int iCmd=Integer.parseInt(""+change.getNote().getActionType());

                                            // The change is dispatched with the database copy of
                                            // the note rather than the in-memory one.
                                            change.setNote(dbNote);

                                            SyncManager2 syncManager=new SyncManager2(NoteSyncManager.this.context,false);

                                            syncManager.dispatchRequest(NoteSyncManager.this.context,iCmd,change);

                                        }


                                    }


                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                NoteUtils.dismissProgressDialog();
                            }


                        }

                    }
                }
            });

        }
    }

    /**
     * Sends an authenticated request for AppConstants.imageDeleteUrl followed by "/" and the image
     * id, and ignores the reply. The posted callback only reports a missing connection.
     */
    public class ImageDownloadTask implements Runnable {

        /**
         * Used only to read the app version; the toast uses the outer manager's Context.
         */
        Context context;

        String token;
        int imageId;

        public ImageDownloadTask(Context context,String token, int imageId) {
            this.context = context;
            this.imageId=imageId;
            this.token=token;
        }

        @Override
        public void run() {

            String url=AppConstants.imageDeleteUrl+"/"+imageId;

            new ApiClient().fetchWithAuth(url,token,NoteUtils.getAppVersion(context));

            new Handler(Looper.getMainLooper()).post(new Runnable()
            {
                public void run()
                {

                    if(!NoteUtils.isNetworkConnected(NoteSyncManager.this.context)){

                        Toast.makeText(NoteSyncManager.this.context, NoteSyncManager.this.context.getResources().getString(R.string.noInteretConnection), Toast.LENGTH_SHORT).show();
                        NoteUtils.dismissProgressDialog();

                    }

                }
            });

        }
    }

    /**
     * Sets the note's sync status field to the string "true" and saves the note by position id.
     * syncNote calls this when a local image file is missing.
     */
    public void markFailed(ChangeRecord change){

        change.getNote().setSyncStatus("true");

        new MasterDao(context).updateSyncDetailByPosition(change.getNote());
    }

    /**
     * Rebuilds the QuickNote data, replacing the image of every Image-type item whose image id
     * matches the given image, and wraps the result as an object under "QuickNote". Returns null
     * when the note data isn't valid JSON. Returns the original parsed object unchanged when
     * parseQuickNote throws.
     */
    public JSONObject attachImageToJson(NoteRecord task,ImageItem image){

        JSONObject json = null;

        //attach updated image item to the quicknote JSON

        try {

            JSONObject quickObj= new JSONObject(task.getData());

            json=quickObj;

            QuickNoteData quickData=JsonModelParser.parseQuickNote(quickObj);

            ArrayList<TaskItem> taskItems=quickData.getItems();

            for(int index=0;index<taskItems.size();index++){

                TaskItem taskItem=taskItems.get(index);

                if(taskItem.getType().equalsIgnoreCase("Image")){

                    if(taskItem.getImage().getId()==image.getId()){

                        taskItem.setImage(image);//replace it
                        taskItem.setType("Image");

                        taskItems.set(index,taskItem);

                    }

                }

            }

            quickData.setItems(taskItems);

            json= new JSONObject();
            json.put("QuickNote",JsonSerializer.notesToJson(quickData));


        } catch (JSONException e) {
            e.printStackTrace();
        }


        return json;

    }

    /**
     * Fetches one image file by server id. On the main thread it stores the file's local path and
     * status "1" in the note data, saves the note by server row id, and removes the image from the
     * AppConstants.dataItems in-flight list.
     */
    private class FileDownloadTask implements Runnable {

        Context context;
        File file;

        NoteRecord note;
        ImageItem image;

        String token;

        public FileDownloadTask(Context context, String token,NoteRecord note, ImageItem image) {
            this.context = context;
            this.note = note;
            this.image=image;
            this.token=token;

        }

        @Override
        public void run() {

            String url=AppConstants.imageUploadUrl+"/"+image.getServerId();

            ApiClient client =new  ApiClient();

            // A null File means nothing was obtained. The value is kept in a field for the posted
            // callback.
            file=client.downloadFile(context,url,token,NoteUtils.getAppVersion(context));

            new Handler(Looper.getMainLooper()).post(new Runnable(){

                public void run(){

                    if(!NoteUtils.isNetworkConnected(NoteSyncManager.this.context)){

                        Toast.makeText(NoteSyncManager.this.context, NoteSyncManager.this.context.getResources().getString(R.string.noInteretConnection), Toast.LENGTH_SHORT).show();
                        NoteUtils.dismissProgressDialog();

                    }else {

                        // Without a file the in-flight entry is still removed, so a later
                        // downloadPending call can queue the image again.
                        if(file==null){

                            for(int i=0;i< AppConstants.dataItems.size();i++){

                                if( AppConstants.dataItems.get(i).getServerId()==image.getServerId()) {
                                    AppConstants.dataItems.remove(i);
                                }

                            }
                            return;
                        }

                        try{

                            image.setImagePath(file.getAbsolutePath());
                            image.setStatus("1");

                            String noteType=note.getType();

                            JSONObject json;

                            if(noteType.equalsIgnoreCase("Image")){

                                try {

                                    json=new JSONObject();
                                    json.put("Image",JsonSerializer.imageToJson(image));

                                    note.setData(json.toString());

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    return;
                                }

                            }else if(noteType.equalsIgnoreCase("QuickNote")){
                                json = attachImageToJson(note,image);//attach updated image item to the quicknote JSON
                                note.setData(json.toString());
                            }

                            MasterDao dao=new MasterDao(context);

                            // Saved by server row id, whereas the upload path saves by position
                            // id.
                            dao.updateSyncDetailByServerRowId(note);
                            dao.reset();

                            for(int i=0;i< AppConstants.dataItems.size();i++){

                                if( AppConstants.dataItems.get(i).getServerId()==image.getServerId()){
                                    AppConstants.dataItems.remove(i);
                                }

                            }

                            // The cast requires the Context to implement NavigationListener.
                            // Otherwise the ClassCastException is caught below after the note has
                            // already been saved and dequeued.
                            NavigationListener activity = ((NavigationListener)context);

                            if(AppConstants.pendingIds!=null && AppConstants.pendingIds.size()>0){

                                // Only logs when this note's id is the last entry in
                                // AppConstants.pendingIds.
                                if(AppConstants.pendingIds.get(AppConstants.pendingIds.size()-1)==note.getId()){

                                    Log.e("tag","From SyncDBOptions");

                                }

                            }

                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                }
            });

        }
    }

    /**
     * Queues each image that has a server id and isn't already in AppConstants.dataItems. The
     * image is added to the list before its task starts, so repeated calls for the same note don't
     * queue it twice. When the task's callback finds no network, the entry stays in the list and
     * later calls keep skipping that image.
     */
    public void downloadPending(String token,NoteRecord change) {

        if(change.getType().equalsIgnoreCase("Image")){

            ImageItem image=getImage(change);


            if(image!=null && !isQueued(image)){

                if(image.getServerId()!=0){

                    AppConstants.dataItems.add(image);


                    FileDownloadTask imageZip=
                            new FileDownloadTask(context,token,change, image);

                    NoteUtils.runInBackground(imageZip);

                }
            }


        }else if(change.getType().equalsIgnoreCase("QuickNote")){


            ArrayList<ImageItem> images= NoteUtils.getImagesOf(change);

            if(images!=null && images.size()>0){

                for(ImageItem img: images){

                    if(img.getServerId()!=0){

                        if(!isQueued(img)){

                            AppConstants.dataItems.add(img);


                            FileDownloadTask imageZip=
                                    new FileDownloadTask(context,token,change,img);

                            NoteUtils.runInBackground(imageZip);

                        }

                    }
                }
            }

        }



    }

    /**
     * Matches on server id only. A null list is replaced by an empty one and false is returned,
     * and any exception also yields false.
     */
    public boolean isQueued(ImageItem image){

        try{

            if(AppConstants.dataItems !=null){

                if(AppConstants.dataItems.size()>0){

                    for(int i = 0; i< AppConstants.dataItems.size(); i++){

                        if( AppConstants.dataItems.get(i).getServerId()==image.getServerId()){

                            return true;

                        }

                    }
                }

            }else {

                AppConstants.dataItems =new ArrayList<ImageItem>();

            }

        }catch (Exception e){

            e.printStackTrace();

        }

        return false;
    }

    /**
     * Starts an ImageDownloadTask for each image with a nonzero server id, with no check against
     * AppConstants.dataItems. The task uses the Context passed here, not the manager's.
     */
    public void downloadMedia(Context context,String token,NoteRecord record) {

        if(record.getData()==null){
            return;
        }else  if(record.getData().equalsIgnoreCase("")){
            return;

        }else {

            if(record.getType().equalsIgnoreCase("Image")){

                ImageItem image=getImage(record);

                if(image!=null){

                    if(image.getServerId()!=0){

                        ImageDownloadTask imageZip=
                                new ImageDownloadTask(context,token,image.getServerId());

                        NoteUtils.runInBackground(imageZip);

                    }


                }



            }else if(record.getType().equalsIgnoreCase("QuickNote")){

                ArrayList<ImageItem> images= NoteUtils.getImagesOf(record);

                if(images!=null && images.size()>0){

                    for(ImageItem image:images){

                        if(image.getServerId()!=0){

                            ImageDownloadTask imageZip=
                                    new ImageDownloadTask(context,token,image.getServerId());

                            NoteUtils.runInBackground(imageZip);

                        }


                    }

                }

            }

        }





    }

    /**
     * Starts one ImageDownloadTask for the given id through NoteUtils.runInBackground.
     */
    public void downloadImage(Context context,String token, int imageId) {

        ImageDownloadTask imageZip=
                new ImageDownloadTask(context,token, imageId);

        NoteUtils.runInBackground(imageZip);

    }

    /**
     * Performs exactly the same steps as downloadImage.
     */
    public void downloadImageAsync(Context context,String token, int imageId) {

        ImageDownloadTask imageZip=
                new ImageDownloadTask(context,token, imageId);

        NoteUtils.runInBackground(imageZip);

    }

}
