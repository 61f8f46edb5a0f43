/*
 * Uploads one file as a multipart POST on a background thread and reports progress and the outcome
 * in dialogs. onPreExecute builds a horizontal progress dialog and an alert dialog on the UI
 * thread. doInBackground calls UploadFile, which sends the file with tag upload_profile_pic, the
 * uid and the Authorization-Key header, and publishes percent progress as bytes are sent.
 * onPostExecute parses the reply: for a valid JSON reply, the alert's OK opens UserHomeActivity on
 * the settings tab, while the catch branch gives a plain OK.
 */
package upload_documents;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.jaltetor.omar.R;
import com.jaltetor.omar.UserHomeActivity;

import java.io.File;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class upload_Asy extends AsyncTask<Void, Integer, String> {
    private String filePath = null;
    /**
     * This is the request's full content length, set in UploadFile before the request runs. It is
     * the divisor for the progress percentages.
     */
    long totalSize = 0;
    ProgressDialog dialog;
    Activity activity;
    String api,auth_key,uid;

    AlertDialog alertDialog;
    public upload_Asy(Activity activity,String file,String api,String uid,String auth_key){
        this.activity=activity;
        this.api=api;
        this.filePath=file;
        totalSize=0;
        this.uid=uid;
        this.auth_key=auth_key;
    }
    @Override
    protected String doInBackground(Void... unsued) {
        return UploadFile();

    }
    @Override
    protected void onPreExecute() {
        dialog=new ProgressDialog(activity);
        dialog.setCancelable(false);
        // A max of 100 matches the 0 to 100 percent values that the progress listener publishes.
        dialog.setMax(100);
        dialog.setTitle("Uploading..");
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.show();
        // The alert is created here on the UI thread so that onPostExecute only needs to configure
        // and show it.
        alertDialog = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).create();
        super.onPreExecute();

    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onProgressUpdate(Integer... progress) {
        dialog.setProgress(progress[0]);
    }
    @SuppressWarnings("deprecation")
    private String UploadFile() {
        String responseString = null;
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(api);
        httppost.addHeader("Authorization-Key", auth_key);
        try {
            androidmulitpartentity entity = new androidmulitpartentity(
                    new androidmulitpartentity.ProgressListener() {

                        @Override
                        public void transerred(long num) {
                            // This converts bytes sent to a percent. With 500 of 2000 bytes sent,
                            // 500/2000f is 0.25, which becomes 25. publishProgress routes the
                            // value to onProgressUpdate on the UI thread.
                            publishProgress((int) ((num / (float) totalSize) * 100));
                        }
                    });
            File sourcefile = new File(filePath);
            // The file travels in the part named "image", next to the tag and uid text parts.
            entity.addPart("image", new FileBody(sourcefile));
            entity.addPart("tag", new StringBody("upload_profile_pic"));
            entity.addPart("uid", new StringBody(uid, ContentType.TEXT_PLAIN));
            // The length is read after every part has been added and before execute, because
            // progress callbacks during execute divide by it.
            totalSize = entity.getContentLength();
            httppost.setEntity(entity);
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity r_entity = response.getEntity();
            int statusCode = response.getStatusLine().getStatusCode();
            // A non-200 status returns plain text rather than JSON, so onPostExecute fails to
            // parse it and falls into its catch branch. If an exception occurs, responseString
            // stays null.
            if (statusCode == 200) {
                responseString = EntityUtils.toString(r_entity);
            } else {
                responseString = "Error occurred! Http Status Code: "
                        + statusCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the client's connections whatever the reply was.
            httpclient.getConnectionManager().shutdown();
        }
        return responseString;
    }

    @Override
    protected void onPostExecute(String result) {
        Log.e("server", "Response from server: " + result);
        super.onPostExecute(result);
        try {
            JSONObject jsonObject=new JSONObject(result);
            // When the "error" flag is true, the alert shows a retry message. Otherwise it shows a
            // completion title with no message. Both paths then get the same OK button.
            if(jsonObject.getBoolean("error")) {
                dialog.setTitle("Upload Error");
                dialog.dismiss();
                alertDialog.setTitle("Upload Error");
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setMessage("Error occurred during uploading..Try Again");
            } else {
                dialog.setTitle("Upload Completed");
                dialog.dismiss();
                alertDialog.setTitle("Upload Completed");
                alertDialog.setCanceledOnTouchOutside(false);

        }
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,"OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent=new Intent(activity,UserHomeActivity.class);
                intent.putExtra("FRAGMENT",String.valueOf(R.id.tab_settings));
                // CLEAR_TOP closes any activities above an existing UserHomeActivity in the task
                // and brings that instance forward with the FRAGMENT extra.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
            }
        });
        alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            dialog.setTitle("Upload Error");
            dialog.dismiss();
            alertDialog.setTitle("Upload Error");
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setMessage("Error occurred during uploading..Try Again");
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,"OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            alertDialog.show();
        }
        }
}
