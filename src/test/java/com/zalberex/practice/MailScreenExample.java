/*
 * Supplies the sample mail, attachments and launch helper that the detail tests share. It also
 * walks the shown view tree, printing each named text view's text and the WebView's HTML.
 */
package com.zalberex.practice;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalberex.practice.activity.MainActivity;
import com.zalberex.practice.common.enumerate.Tag;
import com.zalberex.practice.model.AttachmentVo;
import com.zalberex.practice.model.MailVo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: Robolectric plays Android, which starts MainActivity with a mail, and this prints what
 * the screen shows. Not part of the test run: mvn -q test -Dtest=MailScreenExample
 */
@RunWith(RobolectricTestRunner.class)
public class MailScreenExample {

    static MailVo sampleMail() {
        MailVo mail = new MailVo();
        mail.setSubject("季度報告");
        mail.setSenderPersonal("王小明");
        mail.setSender("ming@example.com");
        // Epoch milliseconds, as getDate expects.
        mail.setSentDate(1765850400000L);
        // The space after the comma lets tests check that the screen joins addresses without it.
        mail.setReceivers("amy@example.com, bob@example.com");
        mail.setCarbonCopy("carol@example.com");
        mail.setHtmlContent("<html><body><p>請見附件。</p></body></html>");
        ArrayList<AttachmentVo> attachments = new ArrayList<>();
        attachments.add(attachment("a1", "report.pdf", 2048));
        // 3670016 bytes, shown as "3.5 MB"; the 2048 above shows as "2 KB".
        attachments.add(attachment("a2", "photo.jpg", 3.5 * 1024 * 1024));
        mail.setMailAttachments(attachments);
        return mail;
    }

    static AttachmentVo attachment(String gridfsId, String name, double size) {
        AttachmentVo vo = new AttachmentVo(name, size, null);
        // The gridfsId becomes the id query parameter of the download URL.
        vo.setGridfsId(gridfsId);
        return vo;
    }

    static MainActivity show(MailVo mail) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // MainActivity adds the detail fragment only when this extra is present.
        intent.putExtra(Tag.Result.toString(), mail);
        // setup runs create, start and resume, so the screen is laid out on return.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void printScreen() {
        MainActivity acty = show(sampleMail());
        print(acty.findViewById(android.R.id.content));
    }

    private static void print(View v) {
        // Text views without an id are skipped. isShown is false when an ancestor is hidden, which
        // marks the closed header details.
        if (v instanceof TextView && v.getId() != View.NO_ID) {
            System.out.println(v.getResources().getResourceEntryName(v.getId())
                    + (v.isShown() ? "" : " (details closed)") + ": " + ((TextView) v).getText());
        } else if (v instanceof WebView) {
            System.out.println("webHtml: " + shadowOf((WebView) v).getLastLoadDataWithBaseURL().data);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }
}
