package net.ralrivia.module.upload;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import Bon.player.AppTestRunner;
import Bon.player.Host;
import Bon.player.R;
import Bon.player.bxplayer;
import ftpserver.LocalFtpServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class UploadTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The upload folder is named yyyyMMdd; MM in SimpleDateFormat counts months from 1.
     */
    private final String today = new SimpleDateFormat("yyyyMMdd").format(new Date());

    @After
    public void stopFtp() {
        // Stops the server after each test, so each test starts a fresh one on a new port and
        // folder.
        LocalFtpServer.stop();
    }

    @Test
    public void portalLinkUploadsTwoPickedImagesAndCallsThePageBack() throws Exception {
        Host.device(); // the portal server (StubServer on port 80) and the phone's IMEI
        File home = tmp.newFolder("ftp");
        // Port 0 lets the server take a free port and return it.
        int port = LocalFtpServer.start(home, 0);
        Activity portal = Robolectric.buildActivity(bxplayer.class).setup().get();
        WebView web = (WebView) portal.findViewById(R.id.webkit);
        // filenum 2 caps the number of files that can be picked; ftppath and port name the server.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "upload://filetype:image|ftppath:127.0.0.1|port:" + port + "|filenum:2");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(FileUploadActivity.class.getName(), started.getComponent().getClassName());
        FileUploadActivity upload = Robolectric.buildActivity(FileUploadActivity.class, started).setup().get();

        byte[] a = image(40, 30, Bitmap.CompressFormat.JPEG);
        byte[] b = image(20, 50, Bitmap.CompressFormat.PNG);
        pick(upload, Uri.fromFile(file("a.JPG", a)));
        // the second as a gallery app gives it: a media store entry that a camera wrote
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "b.png");
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        Uri media = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        OutputStream out = app.getContentResolver().openOutputStream(media);
        out.write(b);
        out.close();
        pick(upload, media);
        GridView grid = (GridView) upload.findViewById(R.id.gvMain);
        // With filenum reached, the last cell is the second image and not the add cell.
        assertEquals("two picked, no add cell at filenum", 2, grid.getAdapter().getCount());
        assertNotNull(grid.getAdapter().getItem(1));

        upload.findViewById(R.id.bUpload).performClick();
        waitUntilFinishing(upload);

        String js = shadowOf(web).getLastLoadedUrl();
        String head = "javascript:getResult('";
        assertTrue(js, js.startsWith(head) && js.endsWith("')"));
        // Strips the script head and the closing quote and bracket, leaving the JSON array.
        JSONArray files = new JSONArray(js.substring(head.length(), js.length() - 2));
        assertEquals(2, files.length());
        byte[][] local = { a, b };
        int[][] sizes = { { 40, 30 }, { 20, 50 } };
        for (int i = 0; i < 2; i++) {
            JSONObject f = files.getJSONObject(i);
            String path = f.getString("path");
            // Each path is today's folder, a 13-digit millisecond time, six lower-case letters and
            // a lower-case extension: a.JPG gives .jpg.
            assertTrue(path, path.matches(today + "/\\d{13}[a-z]{6}\\." + (i == 0 ? "jpg" : "png")));
            assertEquals(String.valueOf(sizes[i][0]), f.getString("fileW"));
            assertEquals(String.valueOf(sizes[i][1]), f.getString("fileH"));
            // The stored bytes match the picked ones, so images are uploaded without re-encoding.
            assertArrayEquals(local[i], Files.readAllBytes(new File(home, path).toPath()));
        }
        // Exactly two files sit in today's folder, with nothing left over from retries.
        assertEquals(2, new File(home, today).list().length);
    }

    @Test
    public void datedFolderIsTodayWithOneBasedMonth() throws Exception {
        File home = tmp.newFolder("ftp");
        int port = LocalFtpServer.start(home, 0);
        final String[] result = new String[1];
        final UploadManager manager = UploadManager.getIns();
        manager.setOnFileUploadComplete(new OnFileUploadComplete() {
            @Override
            public void onFileUploadComplete(boolean isSuccessed, String files) {
                result[0] = files;
            }
        });
        manager.setFtpServer("127.0.0.1");
        manager.setFtpPort(port);
        final ArrayList<String> paths = new ArrayList<String>(
                Arrays.asList(file("c.png", image(8, 8, Bitmap.CompressFormat.PNG)).getPath()));
        // Does what the activity's handler does: completion passes through
        // onFileUploadComplete(true) to the callback set above.
        manager.ftpUpload(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == UploadManager.UPLOAD_COMPLETE) {
                    manager.onFileUploadComplete(true);
                } else if (msg.what == FileUploadActivity.FTP_ERROR) {
                    paths.clear(); // as FileUploadActivity does
                }
            }
        }, paths);
        // Waits up to 200 × 50 ms for the callback.
        for (int i = 0; i < 200 && result[0] == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull("page called back", result[0]);
        String path = new JSONArray(result[0]).getJSONObject(0).getString("path");
        assertEquals(today, path.substring(0, path.indexOf('/')));
        assertTrue(new File(home, path).isFile());
    }

    @Test
    public void createNameIsTimeSixLettersAndLowerCaseExtension() {
        long before = System.currentTimeMillis();
        // The extension comes after the last dot and is lower-cased, so my.photo.JPEG gives .jpeg.
        String name = UploadManager.getIns().createName("/sdcard/DCIM/my.photo.JPEG");
        assertTrue(name, name.matches("\\d{13}[a-z]{6}\\.jpeg"));
        long t = Long.parseLong(name.substring(0, 13));
        // The 13-digit prefix is the current time in milliseconds, between the readings taken
        // before and after.
        assertTrue(t >= before && t <= System.currentTimeMillis());
    }

    @Test
    public void partlySentFileIsResumed() throws Exception {
        File home = tmp.newFolder("ftp");
        int port = LocalFtpServer.start(home, 0);
        byte[] bytes = image(64, 64, Bitmap.CompressFormat.PNG);
        File local = file("d.png", bytes);
        new File(home, "part").mkdir();
        // Leaves the first half of the image on the server, as an interrupted send would.
        Files.write(new File(home, "part/d.png").toPath(), Arrays.copyOf(bytes, bytes.length / 2));
        ContinueFTP ftp = new ContinueFTP(new Handler(Looper.getMainLooper()));
        assertTrue(ftp.connect("127.0.0.1", port, "clientUpload", "YOUR_FTP_PASSWORD"));
        // Upload resumes after the bytes already on the server, and the file ends complete.
        assertEquals(FtpUploadStatus.Upload_From_Break_Success, ftp.upload(local.getPath(), "part/d.png"));
        ftp.disconnect();
        assertArrayEquals(bytes, Files.readAllBytes(new File(home, "part/d.png").toPath()));
    }

    @Test
    public void serverDownShowsTheFailure() throws Exception {
        // Binding to port 0 and closing again yields a port that nothing listens on.
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        Intent intent = new Intent(app, FileUploadActivity.class).putExtra("filetype", "image")
                .putExtra("ftppath", "127.0.0.1").putExtra("port", String.valueOf(port)).putExtra("maxFileNum", 1);
        FileUploadActivity upload = Robolectric.buildActivity(FileUploadActivity.class, intent).setup().get();
        pick(upload, Uri.fromFile(file("e.png", image(8, 8, Bitmap.CompressFormat.PNG))));
        upload.findViewById(R.id.bUpload).performClick();
        TextView status = (TextView) upload.findViewById(R.id.tvUploading);
        // Waits up to 100 × 50 ms for the status to show the failure.
        for (int i = 0; i < 100 && !"上传失败".equals(status.getText().toString()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("上传失败", status.getText().toString());
        assertEquals("上传失败，请检查网络", ShadowToast.getTextOfLatestToast());
        // A further 200 ms shows whether a retry raises a second toast.
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertEquals("one failure, no endless retries", 1, ShadowToast.shownToastCount());
        // After the failure the button is usable again and the screen stays open.
        assertTrue(upload.findViewById(R.id.bUpload).isEnabled());
        assertFalse(upload.isFinishing());
    }

    private void pick(FileUploadActivity upload, Uri uri) {
        GridView grid = (GridView) upload.findViewById(R.id.gvMain);
        // The add cell is always the last position in the grid.
        int add = grid.getAdapter().getCount() - 1;
        grid.performItemClick(null, add, add);
        ShadowActivity.IntentForResult request = shadowOf(upload).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        assertEquals("image/*", request.intent.getType());
        // Answers the get-content request as a picker would, handing the URI to onActivityResult.
        shadowOf(upload).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    private byte[] image(int w, int h, Bitmap.CompressFormat format) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 90 affects JPEG only; PNG is lossless.
        bitmap.compress(format, 90, out);
        return out.toByteArray();
    }

    private File file(String name, byte[] bytes) throws Exception {
        File file = new File(tmp.getRoot(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    private void waitUntilFinishing(Activity activity) throws InterruptedException {
        // Waits up to 200 × 50 ms for the upload to finish and close the screen.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("upload screen closed", activity.isFinishing());
    }
}
