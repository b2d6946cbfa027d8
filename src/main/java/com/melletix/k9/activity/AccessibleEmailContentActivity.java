package com.melletix.k9.activity;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.selnotro.eim.android.k9master.R;

/**
 * The whole text of a message (extra "content", HTML) as plain readable text, for screen readers.
 */
public class AccessibleEmailContentActivity extends K9Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.k9_accessible_email_content);
        String content = getIntent().getStringExtra("content");
        TextView text = (TextView) findViewById(R.id.content);
        text.setText(content == null ? "" : Html.fromHtml(content, null, null));
    }
}
