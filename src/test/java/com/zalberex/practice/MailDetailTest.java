/*
 * Drives MailDetailFragment with MailScreenExample's sample mail shown in MainActivity. It covers
 * header texts and address lists, the CC row, the HTML body and its link handling, attachment rows
 * with readable sizes and the details toggle. It also covers the reply, reply-all and forward menu
 * items, attachment downloads from the local ApiServer with path selection by the stored baseurl,
 * download completion, refusal of names that leave the download folder, and the extension-to-type
 * map used to open files.
 */
package com.zalberex.practice;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.util.Pair;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.zalberex.practice.activity.MainActivity;
import com.zalberex.practice.activity.NewMailActivity;
import com.zalberex.practice.common.Preference;
import com.zalberex.practice.common.enumerate.Tag;
import com.zalberex.practice.fragment.MailDetailFragment;
import com.zalberex.practice.model.MailVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;

import server.ApiServer;

import static com.zalberex.practice.MailScreenExample.attachment;
import static com.zalberex.practice.MailScreenExample.sampleMail;
import static com.zalberex.practice.MailScreenExample.show;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MailDetailTest {

    /**
     * Resolves a view id from its resource name, then reads that TextView's text.
     */
    private static String text(MainActivity acty, String id) {
        return ((TextView) acty.findViewById(acty.getResources().getIdentifier(id, "id", acty.getPackageName()))).getText().toString();
    }

    /**
     * MainActivity places the detail fragment in android.R.id.content, so it is found there.
     */
    private static MailDetailFragment fragment(MainActivity acty) {
        return (MailDetailFragment) acty.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void showsTheMail() {
        MailVo mail = sampleMail();
        MainActivity acty = show(mail);
        // getDate gives "yyyy/MM/dd HH:mm". The header shows it whole in date and only the part
        // before the space in datetime.
        String full = ((MailApp) acty.getApplication()).getDate(mail.getSentDate());
        assertEquals("季度報告", text(acty, "subject"));
        assertEquals("王小明", text(acty, "from_name"));
        assertEquals("ming@example.com", text(acty, "from_address"));
        assertEquals(full, text(acty, "date"));
        assertEquals(full.split(" ")[0], text(acty, "datetime"));
        assertEquals("收件者： amy@example.com,bob@example.com,carol@example.com", text(acty, "addresses"));
        // The expanded To field puts one address per line.
        assertEquals("amy@example.com\nbob@example.com", text(acty, "to"));
        assertEquals("carol@example.com", text(acty, "cc"));
        assertEquals(View.VISIBLE, acty.findViewById(R.id.cc_row).getVisibility());
        WebView web = acty.findViewById(R.id.webHtml);
        assertEquals(mail.getHtmlContent(), shadowOf(web).getLastLoadDataWithBaseURL().data);
        // 外部寄件者的 HTML 不執行 script, 連結交給瀏覽器開啟而不在信件內載入
        assertFalse(web.getSettings().getJavaScriptEnabled());
        // Returning true means the WebView itself loads nothing; an ACTION_VIEW intent for the
        // link is started instead.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.com/a"));
        assertNull(shadowOf(web).getLastLoadedUrl());
        Intent link = shadowOf(acty).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.com/a", link.getDataString());
        // Two attachments give two rows. 3.5 * 1024 * 1024 = 3670016 bytes; 3670016 / 1024 = 3584
        // and / 1024 = 3.5, so the size reads "3.5 MB".
        android.view.ViewGroup rows = acty.findViewById(R.id.attachments_layout);
        assertEquals(View.VISIBLE, rows.getVisibility());
        assertEquals(2, rows.getChildCount());
        assertEquals("photo.jpg", ((TextView) rows.getChildAt(1).findViewById(R.id.attachment_name)).getText().toString());
        assertEquals("3.5 MB", ((TextView) rows.getChildAt(1).findViewById(R.id.attachment_info)).getText().toString());
    }

    @Test
    public void noCcHidesTheCcRow() {
        MailVo mail = sampleMail();
        // With an empty cc, the row is hidden and the collapsed line lists only the receivers.
        mail.setCarbonCopy("");
        MainActivity acty = show(mail);
        assertEquals(View.GONE, acty.findViewById(R.id.cc_row).getVisibility());
        assertEquals("收件者： amy@example.com,bob@example.com", text(acty, "addresses"));
    }

    @Test
    public void headerDetailsOpenAndClose() {
        MainActivity acty = show(sampleMail());
        // Clicking show_details_close shows the opened header, and clicking show_details_open
        // shows the closed one again.
        View opened = acty.findViewById(R.id.openedSubHeader), closed = acty.findViewById(R.id.closedSubHeader);
        acty.findViewById(R.id.show_details_close).performClick();
        assertEquals(View.VISIBLE, opened.getVisibility());
        assertEquals(View.GONE, closed.getVisibility());
        acty.findViewById(R.id.show_details_open).performClick();
        assertEquals(View.GONE, opened.getVisibility());
        assertEquals(View.VISIBLE, closed.getVisibility());
    }

    @Test
    public void replyReplyAllAndForwardOpenNewMail() {
        MailVo mail = sampleMail();
        MainActivity acty = show(mail);
        int[] items = {R.id.menu_reply, R.id.menu_reply_all, R.id.menu_forward};
        Tag[] types = {Tag.CC, Tag.CCAll, Tag.FW};
        // The menu items map in order to Tag.CC, Tag.CCAll and Tag.FW in the Type extra. The same
        // mail goes along under Result.
        for (int i = 0; i < items.length; i++) {
            assertTrue(shadowOf(acty).clickMenuItem(items[i]));
            Intent started = shadowOf(acty).getNextStartedActivity();
            assertEquals(NewMailActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(types[i].toString(), started.getStringExtra(Tag.Type.toString()));
            assertEquals(mail.getSubject(), ((MailVo) started.getSerializableExtra(Tag.Result.toString())).getSubject());
        }
    }

    @Test
    public void downloadFollowsBaseurlThenOpens() throws Exception {
        // The server serves files from this folder, so "a1" here is the first attachment's
        // gridfsId.
        File files = Files.createTempDirectory("files").toFile();
        Files.write(new File(files, "a1").toPath(), "PDF bytes".getBytes());
        ApiServer server = new ApiServer(18085, files).start();
        try {
            MainActivity acty = show(sampleMail());
            Preference.setInfo(acty, "ServerKey", "key-1");
            ShadowDownloadManager downloads = shadowOf((DownloadManager) acty.getSystemService(Context.DOWNLOAD_SERVICE));
            // The first attachment_save inside attachments_layout is the button for report.pdf.
            Button save = ((View) acty.findViewById(R.id.attachments_layout)).findViewById(R.id.attachment_save);
            // null keeps the default baseurl, which selects api_mail; "nb" selects api_mail_nb and
            // "bestyield" selects api_mail_cn. The query carries the gridfsId and the file name.
            String[] baseurls = {null, "nb", "bestyield"};
            int[] servlets = {R.string.api_mail, R.string.api_mail_nb, R.string.api_mail_cn};
            DownloadManager.Request request = null;
            for (int i = 0; i < baseurls.length; i++) {
                if (baseurls[i] != null) Preference.setInfo(acty, "baseurl", baseurls[i]);
                save.performClick();
                // The request is looked up under the save button's id.
                request = downloads.getRequest(save.getId());
                ShadowDownloadManager.ShadowRequest shadow = shadowOf(request);
                assertEquals(acty.getString(servlets[i]) + "DownloadGridFSFile?id=a1&assignedFileName=report.pdf", shadow.getUri().toString());
                assertTrue(shadow.getDestination().getPath().endsWith("/MailDownload/report.pdf"));
                // Five headers go with each request, Server-Key among them.
                assertEquals(5, shadow.getRequestHeaders().size());
            }
            // 下載服務帶著同樣的 headers 取回伺服器上的檔案
            HttpURLConnection conn = (HttpURLConnection) new URL(shadowOf(request).getUri().toString()).openConnection();
            for (Pair<String, String> header : shadowOf(request).getRequestHeaders()) conn.setRequestProperty(header.first, header.second);
            assertEquals("key-1", conn.getRequestProperty("Server-Key"));
            try (InputStream in = conn.getInputStream()) {
                assertEquals("PDF bytes", new Scanner(in).useDelimiter("\\A").next());
            }

            Intent complete = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, (long) save.getId());
            // A failed download leaves the button text as save and shows no toast.
            shadowOf(request).setStatus(DownloadManager.STATUS_FAILED);
            acty.sendBroadcast(complete);
            // Running the main looper delivers the completion broadcast before the checks.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(acty.getString(R.string.save), save.getText().toString());
            assertNull(ShadowToast.getLatestToast());
            // A successful download turns the button into view and shows the downloadSuccess
            // toast. The next click opens the file through a content URI typed by fileType.
            shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
            acty.sendBroadcast(complete);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals(acty.getString(R.string.view), save.getText().toString());
            assertEquals(acty.getString(R.string.downloadSuccess), ShadowToast.getTextOfLatestToast());
            save.performClick();
            Intent view = shadowOf(acty).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("content", view.getData().getScheme());
            assertEquals("application/pdf", view.getType());
        } finally {
            server.stop();
        }
    }

    @Test
    public void attachmentNameLeavingTheFolderIsRefused() {
        MailVo mail = sampleMail();
        // An attachment name containing ".." is refused before any download request is queued.
        mail.getMailAttachments().set(0, attachment("a1", "../x", 10));
        MainActivity acty = show(mail);
        ((View) acty.findViewById(R.id.attachments_layout)).findViewById(R.id.attachment_save).performClick();
        assertEquals(0, shadowOf((DownloadManager) acty.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }

    @Test
    public void fileTypeMapsExtensions() {
        MailDetailFragment fragment = fragment(show(sampleMail()));
        assertEquals("video/*", fragment.fileType("a.mp4"));
        assertEquals("audio/*", fragment.fileType("a.mp3"));
        assertEquals("image/*", fragment.fileType("a.png"));
        assertEquals("text/*", fragment.fileType("a.html"));
        assertEquals("application/vnd.android.package-archive", fragment.fileType("a.apk"));
        assertEquals("application/pdf", fragment.fileType("a.pdf"));
        assertEquals("application/msword", fragment.fileType("a.docx"));
        assertEquals("application/vnd.ms-excel", fragment.fileType("a.xls"));
        assertEquals("application/vnd.ms-powerpoint", fragment.fileType("a.pptx"));
        assertEquals("application/*", fragment.fileType("a.zip"));
    }
}
