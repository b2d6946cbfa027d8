package com.selnotro.atwork.modules.chat.messaging;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import com.rockerhieu.emojicon.EmojiconHandler;
import com.selnotro.atwork.infrastructure.utils.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The links in chat texts: web links, mails, phone numbers and the app's own chat links become
 * tappable spans (emoji are drawn as images). A long press on a bubble sets the long-clicked state
 * so that the tap ending it does not open a link. Also the checks of links, phone numbers, mails
 * and emoji typed by the user.
 */
public class BurnStateManager {

    private static final BurnStateManager INSTANCE = new BurnStateManager();

    private static final Pattern WEB_URL = Patterns.WEB_URL;

    private static final Pattern CHAT_URI = Pattern.compile("(workplus|rfchina)://[^\\s]+", Pattern.CASE_INSENSITIVE);

    private static final Pattern PHONE = Pattern.compile("(\\+?\\d{1,4}[- ]?)?(\\d{3,4}[- ]?)?\\d{5,11}");

    private static final Pattern MOBILE = Pattern.compile("^(\\+?\\d{1,4}[- ]?)?1\\d{10}$|^\\d{6,15}$");

    private static final PhoneChecker PHONE_CHECKER = new PhoneChecker();

    private static final EmailChecker EMAIL_CHECKER = new EmailChecker();

    /**
     * A long press is in progress (or just ended) on a text bubble.
     */
    private volatile boolean longClicked = false;

    private BurnStateManager() {
    }

    public static BurnStateManager getInstance() {
        return INSTANCE;
    }

    public void setLongClicked(boolean longClicked) {
        this.longClicked = longClicked;
    }

    public boolean isLongClicked() {
        return longClicked;
    }

    /**
     * The text with its links tappable and its emoji drawn at the size of the view's text; the
     * view is made to pass taps to the links.
     */
    public SpannableString buildSpannableText(Context context, TextView textView, String text) {
        SpannableString spannable = new SpannableString(null == text ? "" : text);
        int size = null == textView ? 40 : (int) textView.getTextSize();
        EmojiconHandler.addEmojis(context, spannable, size, size);

        addLinks(spannable, CHAT_URI, LinkType.CHAT);
        addLinks(spannable, WEB_URL, LinkType.WEB);
        addLinks(spannable, Patterns.EMAIL_ADDRESS, LinkType.MAIL);
        addLinks(spannable, PHONE, LinkType.PHONE);

        if (null != textView) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        return spannable;
    }

    private void addLinks(SpannableString spannable, Pattern pattern, LinkType type) {
        Matcher matcher = pattern.matcher(spannable);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            if (0 < spannable.getSpans(start, end, LinkSpan.class).length) {
                continue;
            }
            spannable.setSpan(new LinkSpan(matcher.group(), type), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * The whole text is one web link.
     */
    public boolean isUrl(String text) {
        return !StringUtils.isEmpty(text) && WEB_URL.matcher(text.trim()).matches();
    }

    /**
     * The text holds a web link (a link preview can be made of it).
     */
    public boolean canSend(String text) {
        return !StringUtils.isEmpty(text) && WEB_URL.matcher(text).find();
    }

    public boolean isMobileValid(String mobile) {
        return !StringUtils.isEmpty(mobile) && MOBILE.matcher(mobile.trim()).matches();
    }

    /**
     * The text holds an emoji (a character outside the basic plane or of the symbol blocks).
     */
    public static boolean containsEmoji(String text) {
        if (StringUtils.isEmpty(text)) {
            return false;
        }
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            if (Character.isSupplementaryCodePoint(codePoint)
                    || (codePoint >= 0x2600 && codePoint <= 0x27BF)
                    || (codePoint >= 0x2B00 && codePoint <= 0x2BFF)
                    || codePoint == 0xFE0F || codePoint == 0x200D) {
                return true;
            }
            i += Character.charCount(codePoint);
        }
        return false;
    }

    public static PhoneChecker getPhoneChecker() {
        return PHONE_CHECKER;
    }

    public static EmailChecker getEmailChecker() {
        return EMAIL_CHECKER;
    }

    public static class PhoneChecker {
        /**
         * Digits (at least 3), optionally with a leading + and - or space separators.
         */
        public boolean isValidPhone(String value) {
            return !StringUtils.isEmpty(value) && value.trim().matches("\\+?[0-9][0-9\\- ]{2,}");
        }
    }

    public static class EmailChecker {
        public boolean isValidEmail(String value) {
            return !StringUtils.isEmpty(value) && Patterns.EMAIL_ADDRESS.matcher(value.trim()).matches();
        }
    }

    private enum LinkType {
        CHAT, WEB, MAIL, PHONE
    }

    /**
     * Opens its link on a tap that does not end a long press.
     */
    private class LinkSpan extends ClickableSpan {

        private final String link;

        private final LinkType type;

        LinkSpan(String link, LinkType type) {
            this.link = link;
            this.type = type;
        }

        @Override
        public void onClick(View widget) {
            if (longClicked) {
                longClicked = false;
                return;
            }
            Context context = widget.getContext();
            switch (type) {
                case CHAT:
                    if (ChatLinkHandler.handleChatUri(context, link)) {
                        return;
                    }
                    break;
                case WEB:
                    if (ChatLinkHandler.handleChatUri(context, link)) {
                        return;
                    }
                    String url = link.contains("://") ? link : "http://" + link;
                    start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    break;
                case MAIL:
                    start(context, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + link)));
                    break;
                case PHONE:
                    start(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + link)));
                    break;
                default:
                    break;
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }

        private void start(Context context, Intent intent) {
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
