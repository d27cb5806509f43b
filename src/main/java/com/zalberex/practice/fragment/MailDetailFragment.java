/*
 * Displays one mail, passed in the fragment arguments, as a header with sender, date and
 * recipients, an HTML body in a WebView, and a row with a save button for each attachment.
 * onCreate reads the mail and registers a download-complete receiver, which onDestroy unregisters.
 * onCreateView only inflates the layout; the header, attachment rows and WebView are filled later,
 * in onCreateOptionsMenu. A save click queues a DownloadManager request and records the returned
 * id twice: as the button's view id and as a key in a map to the target file. When a download
 * finishes, the receiver finds the button by that id and turns it into a "view" button that opens
 * the file. Reply, reply-all and forward menu items start the compose screen with the same mail
 * and a mode tag.
 */
package com.zalberex.practice.fragment;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.zalberex.practice.R;
import com.zalberex.practice.activity.NewMailActivity;
import com.zalberex.practice.common.NonLockingScrollView;
import com.zalberex.practice.common.Preference;
import com.zalberex.practice.common.enumerate.Api;
import com.zalberex.practice.common.enumerate.Tag;
import com.zalberex.practice.fragment.common.AsyncFragment;
import com.zalberex.practice.model.AttachmentVo;
import com.zalberex.practice.model.MailVo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class MailDetailFragment extends AsyncFragment {

    private ImageView show_details_open, show_details_close;
    private FrameLayout openedSubHeader;
    private LinearLayout closedSubHeader, attachments_layout;

    private TextView subject;
    private TextView from_name;
    private TextView from_address;
    private TextView date;
    private TextView datetime;
    private TextView to;
    private TextView cc;
    private TextView addresses;

    private WebView webHtml;
    private TableRow cc_row;
    private NonLockingScrollView main_panel;

    private MailVo mailDetailVo;
	/**
	 * Maps each DownloadManager enqueue id to the file it writes; filled on save clicks and read
	 * by the receiver's view button to open the finished file.
	 */
	private HashMap<Long, File> downloadFileUri = new HashMap<>();
    private DownloadManager downloadManager;
	/**
	 * Every attachment is saved flat into this folder under external storage, named by its
	 * attachment file name, so equal names share one target file.
	 */
	private File destinationDir;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
		// The folder is only computed here; it is created on the first save click if absent.
		destinationDir = new File(Environment.getExternalStorageDirectory(), getString(R.string.download_file_folder));
        // The mail arrives serialized under Tag.Result; getArguments() must be set before the
        // fragment is created, or this line throws.
        mailDetailVo = (MailVo) getArguments().getSerializable(Tag.Result.toString());
        downloadManager = (DownloadManager) this.getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
        // Registered here and unregistered in onDestroy, so completions are only heard while this
        // fragment exists, including ones for downloads queued by other apps, which the receiver
        // filters out.
        getActivity().registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_mail_detail, container, false);

        super.init(mView);

        return mView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_detail, menu);
        // The main menu group is hidden so only this screen's reply, reply-all and forward items
        // show.
        menu.setGroupVisible(R.id.main_menu_group, false);

        // The view fields are first written here rather than in onCreateView, so the header stays
        // empty until the options menu is built.
        subject.setText(mailDetailVo.getSubject());
        from_name.setText(mailDetailVo.getSenderPersonal());
        from_address.setText(mailDetailVo.getSender());

        setComponentData();
        setWebView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every handled item, home included, returns true; unknown items fall through to the
        // superclass result.
        boolean go_next = true;
        Bundle bundle = new Bundle();
        // All three compose modes get the whole mail under Tag.Result; only the Tag.Type string
        // differs (CC for reply, CCAll for reply-all, FW for forward).
        bundle.putSerializable(Tag.Result.toString(), mailDetailVo);
        switch (item.getItemId()) {
            case android.R.id.home:
                break;
            case R.id.menu_reply:
                //回覆
                bundle.putString(Tag.Type.toString(), Tag.CC.toString());
                toIntent(NewMailActivity.class, bundle);
                break;
            case R.id.menu_reply_all:
                //回覆所有人
                bundle.putString(Tag.Type.toString(), Tag.CCAll.toString());
                toIntent(NewMailActivity.class, bundle);
                break;
            case R.id.menu_forward:
                bundle.putString(Tag.Type.toString(), Tag.FW.toString());
                toIntent(NewMailActivity.class, bundle);
                break;
            default:
                go_next = super.onOptionsItemSelected(item);
        }
        return go_next;
    }

    private void setComponentData() {
        // The attachment rows need an Activity to inflate with, so nothing is filled once the
        // fragment is detached.
        if (getActivity() == null) return;

        String to_mails[] = null, cc_mails[] = null;
        String result = "", listString = "",
                listString2 = "";

        SpannableStringBuilder stringNames = new SpannableStringBuilder();

        // A sent date of 0 means none is known and shows as empty; otherwise datetime keeps only
        // the text before the first space of the formatted date.
        date.setText(mailDetailVo.getSentDate() == 0 ? "" : mApp.getDate(mailDetailVo.getSentDate()));
        datetime.setText(mailDetailVo.getSentDate() == 0 ? "" : mApp.getDate(mailDetailVo.getSentDate()).split(" ")[0]);
        // An empty receivers string leaves to_mails null, so the to view keeps its layout text;
        // the cc case below instead hides the whole cc row.
        if (!mailDetailVo.getReceivers().equals("")) to_mails = mailDetailVo.getReceivers().split(",");
        if (!mailDetailVo.getCarbonCopy().equals("")) cc_mails = mailDetailVo.getCarbonCopy().split(",");

        // Builds one compact line: a bold label, a space, then every to and cc address joined by
        // commas, e.g. receivers "a@x, b@x" and cc "c@x" give "收件者： a@x,b@x,c@x".
        SpannableString spannableString = new SpannableString("收件者：");
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        stringNames.append(spannableString);
        stringNames.append(" ");

        if (to_mails != null) {

            // Each address is trimmed and fed to two outputs: the compact line uses a comma
            // separator and the to view uses a newline, e.g. "a@x, b@x" shows in the to view as
            // "a@x\nb@x".
            for (String s : to_mails) {
                stringNames.append(listString + s.trim());
                listString = ",";

                result += listString2 + s.trim();
                listString2 = "\n";
            }
            to.setText(result);

        }
        if (cc_mails != null) {
            // result and its separator restart for the cc view, but listString is kept, so the
            // first cc address follows the to addresses with a comma in the compact line.
            result = "";
            listString2 = "";
            for (String s: cc_mails){
                stringNames.append(listString + s.trim());
                listString = ",";

                result += listString2 + s.trim();
                listString2 = "\n";
            }
            cc.setText(result);
        }else{
            cc_row.setVisibility(View.GONE);
        }
        addresses.setText(stringNames);

        final ArrayList<AttachmentVo> attachmentList = mailDetailVo.getMailAttachments();
        if (attachmentList != null && attachmentList.size() > 0) {
            attachments_layout.setVisibility(View.VISIBLE);
            // Rows are cleared first so building the views again does not duplicate attachment
            // rows.
            attachments_layout.removeAllViews();
            for (int i = 0; i < attachmentList.size(); i++) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.common_attachment, null);
                TextView attachmentName = (TextView) view.findViewById(R.id.attachment_name);
                attachmentName.setText(attachmentList.get(i).getFileName());

                TextView attachmentInfo = (TextView) view.findViewById(R.id.attachment_info);
                attachmentInfo.setText(mApp.calcFileSize(attachmentList.get(i).getFileSize()));

                final Button attachmentSave = (Button) view.findViewById(R.id.attachment_save);
                // finalI copies the loop index so the click listener can read it later, when the
                // loop has moved on.
                final int finalI = i;
                attachmentSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String servlet;

                        // The query carries the GridFS id and the file name, URI-encoded so spaces
                        // or ampersands in the name can't break the parameters.
                        String info = "id=" + attachmentList.get(finalI).getGridfsId()
										+ "&assignedFileName=" + Uri.encode(attachmentList.get(finalI).getFileName());

						Uri data_url = null;
						// The stored "baseurl" preference picks the server: "nb" and "bestyield"
						// each have a fixed address; "eip" and any other value use the debug or
						// release address chosen by the R.bool.debug flag.
						switch (Preference.getInfo(mainActy, "baseurl")) {
							case "nb":
								data_url = Uri.parse(mainActy.getString(R.string.api_mail_nb) + Api.DownloadGridFSFile + "?" + info);
								break;
							case "bestyield":
								data_url = Uri.parse(mainActy.getString(R.string.api_mail_cn) + Api.DownloadGridFSFile + "?" + info);
								break;
							case "eip":
							default:
								servlet = mainActy.getResources().getBoolean(R.bool.debug) ? mainActy.getString(R.string.api_mail_debug) : mainActy.getString(R.string.api_mail);
								data_url = Uri.parse(servlet + Api.DownloadGridFSFile + "?" + info);
								break;
						}

                        DownloadManager.Request request = null;
                        File destinationFile = null;
                        if (!destinationDir.exists())
                            destinationDir.mkdirs();

						// The attachment name becomes the local file name, and a name that
						// resolves outside the download folder makes the click do nothing.
						destinationFile = new File(destinationDir,attachmentList.get(finalI).getFileName());
						if (!isInsideDir(destinationDir, destinationFile))
							return;
						request = new DownloadManager.Request(data_url);
                        // Downloads may use Wi-Fi or mobile data but not roaming; they show in the
                        // system Downloads app and in a notification after completion.
                        request.setAllowedNetworkTypes( DownloadManager.Request.NETWORK_MOBILE
                                                              | DownloadManager.Request.NETWORK_WIFI );
                        request.setAllowedOverRoaming(false);
                        request.setVisibleInDownloadsUi(true);
						request.setDestinationUri(Uri.fromFile(destinationFile));
						// The same identifying headers go on every request: the stored server key,
						// the platform, the package name and the app version name and code.
						request.addRequestHeader("Server-Key", Preference.getInfo(mainActy, "ServerKey"));
						request.addRequestHeader("Mobile-System", "ANDROID"); // 系統類型 ANDROID / IOS
						request.addRequestHeader("Package-Name", mainActy.getPackageName());
						request.addRequestHeader("Version-Name", mApp.getVersion(mainActy, "name")); // 版本名稱
						request.addRequestHeader("Version-Code", mApp.getVersion(mainActy, "code")); // 版本代號
                        request.allowScanningByMediaScanner();
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                        // The button takes the download id so the completion receiver can find it
                        long id = downloadManager.enqueue(request);
                        // The button takes the enqueue id as its view id, and the map keeps the
                        // target file under the same id; the receiver needs both to find the
                        // button and open the file.
                        attachmentSave.setId((int) id);
						downloadFileUri.put(id, destinationFile);
                    }
                });

                attachments_layout.addView(view);
            }
        }
    }

    /**
     * Compares canonical paths, so ".." parts and symlinks are resolved first, e.g. dir /sdcard/Dl
     * and name "../x" give /sdcard/x, which does not start with "/sdcard/Dl/", so false.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            // The trailing separator keeps a sibling such as /sdcard/Dl2/x from matching the
            // prefix /sdcard/Dl; a path that can't be resolved counts as outside.
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private void setWebView() {
        WebSettings webSettings = webHtml.getSettings();
        // Pinch zoom is on but the on-screen zoom buttons are hidden, and JavaScript in the mail
        // body stays off.
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);

        webHtml.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webHtml.setScrollbarFadingEnabled(false);
        webSettings.setJavaScriptEnabled(false);
        webHtml.setWebViewClient(new HelloWebViewClient());
        // The mail's HTML is loaded as a string, not fetched, with UTF-8 encoding.
        webHtml.loadDataWithBaseURL(String.format("%s/%s/mail/", null, null), mailDetailVo.getHtmlContent(), "text/html", "UTF-8", null);
    }

    @Override
    protected void ResponseVo(Object obj, Api path) {

    }

    @Override
    protected void mOnClick(View v) {
        // The two icons toggle the sub-header: one shows the opened header and hides the closed
        // one, and the other does the reverse, so exactly one is visible after either click.
        switch (v.getId()) {
            case R.id.show_details_close:
                openedSubHeader.setVisibility(View.VISIBLE);
                closedSubHeader.setVisibility(View.GONE);
                break;
            case R.id.show_details_open:
                closedSubHeader.setVisibility(View.VISIBLE);
                openedSubHeader.setVisibility(View.GONE);
                break;
        }
    }

	private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)){
                // The receiver is global, so the download id is checked against the buttons in
                // this activity; -1 is used when the broadcast carries no id.
                final long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                Button btn = (Button) getActivity().findViewById((int) downloadId);
                // Downloads started elsewhere have no matching button here
                if (btn == null) return;
                // A failed download keeps the save button, so it can be tried again
                Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
                // Success needs both a row for the id and status STATUS_SUCCESSFUL; a missing row
                // counts as not done.
                boolean done = cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
                cursor.close();
                if (!done) return;
                // After success the same button is relabelled and its listener replaced, so a
                // second tap opens the file instead of downloading again.
                btn.setText(MailDetailFragment.this.getResources().getString(R.string.view));
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent it = new Intent(Intent.ACTION_VIEW);
                        // From Android N on, the file is shared through a FileProvider URI with
                        // authority "<package>.provider" and a read grant, with the type from the
                        // content resolver; older versions pass a file URI with a type guessed by
                        // fileType.
                        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                            Uri contentUri = FileProvider.getUriForFile(getContext(),
											getActivity().getApplicationContext().getPackageName() + ".provider", downloadFileUri.get(downloadId));
                            it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            it.setDataAndType(contentUri, getActivity().getContentResolver().getType(contentUri));
                        }else{
								it.setDataAndType(Uri.fromFile(downloadFileUri.get(downloadId)),
										fileType(downloadFileUri.get(downloadId).toString()));
                        }
                        startActivity(it);
                    }
                });
                Toast.makeText(context, MailDetailFragment.this.getResources().getString(R.string.downloadSuccess), Toast.LENGTH_SHORT).show();
            }
        }
    };

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(downloadReceiver);
	}

	public String fileType (String str){
		if (str.endsWith("mpg")||str.endsWith("mp4")) {/*.for video(*.mpg,*.mp4)*/
			return "video/*";
		} else if (str.endsWith("mp3")) { /*.for audio(*.mp3)*/
			return "audio/*";
		} else if (str.endsWith("bmp") || str.endsWith("gif") ||
				str.endsWith("jpg") || str.endsWith("png")) {/*.for image(*.bmp,*.gif,*.jpg,*.png)*/
			return "image/*";
		} else if (str.endsWith("txt") || str.endsWith("html")) {/*.for text(*.txt,*.html,)*/
			return "text/*";
		} else if (str.endsWith("apk")) {/*.for android app(*.apk)*/
			return "application/vnd.android.package-archive";
		} else if (str.endsWith("pdf")) {/*.for pdf(*.pdf)*/
			return "application/pdf";
		} else if (str.endsWith("docx") || str.endsWith("doc")) {/*.for office word(*.doc,*.docx,)*/
			return "application/msword";
		} else if (str.endsWith("xlsx") || str.endsWith("xls")) {/*.for office excel(*.xls,*.xlsx,)*/
			return "application/vnd.ms-excel";
		} else if (str.endsWith("pptx") || str.endsWith("ppt")) {/*.for office powerPoint(*.ppt,*.pptx,)*/
			return "application/vnd.ms-powerpoint";
		} else {
			return "application/*";
		}

	}

    /**
     * Any link tapped in the mail body shows a short toast and opens in an outside app via
     * ACTION_VIEW; returning true stops the WebView itself from loading it.
     */
    private class HelloWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Toast.makeText(getActivity(), "123", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        }
    }

}
