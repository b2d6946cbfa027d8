package com.selnotro.db;

import android.content.Context;

import com.selnotro.atwork.infrastructure.newmessage.AbstractMessage;

/**
 * The app's database: creates the tables the DAOs of com.velbevan.db.service use. Each table has
 * the columns the DAOs query by; the row object itself is kept as JSON in data_ where a table has
 * one. The per-conversation message and receipt tables are made on demand from the statements
 * below (messageTableSql, receiptTableSql).
 */
public class AtworkDatabaseHelper extends DatabaseHelper {

    public static final String DATABASE_NAME = "atwork.db";

    public static final int DATABASE_VERSION = 1;

    /**
     * The password the file is opened with.
     */
    public static final String PASSWORD = "atwork";

    private static final String[] TABLES = {
            "create table if not exists app_ (app_id_ text primary key, org_id_ text, app_type_ integer, kind_ text, "
                    + "name_ text, pinyin_ text, menu_ text, shortcut_data_ text, data_ text)",
            "create table if not exists discussion_ (discussion_id_ text primary key, org_id text, name_ text, "
                    + "avatar_ text, owner_ text, data_ text)",
            "create table if not exists discussion_member_ (discussion_id_ text, user_id_ text, domain_id_ text, "
                    + "join_time_ text, name_ text, avatar_ text, primary key (discussion_id_, user_id_))",
            "create table if not exists employee_ (employee_id_ text, user_id_ text, org_code_ text, name_ text, "
                    + "pinyin_ text, initial_ text, mobile_ text, data_ text, primary key (user_id_, org_code_))",
            "create table if not exists schemas_ (data_schema_id_ text, org_code_ text, data_ text, "
                    + "primary key (org_code_, data_schema_id_))",
            "create table if not exists cloud_disk_file_ (file_id_ text primary key, source_id_ text, parent_id_ text, "
                    + "is_dir_ text, last_modify_time_ integer, data_ text)",
            "create table if not exists cloud_disk_config_ (source_id_ text primary key, data_ text)",
            "create table if not exists conference_member_ (meeting_id_ text, user_id_ text, data_ text, "
                    + "primary key (meeting_id_, user_id_))",
            "create table if not exists meeting_record_ (meeting_id_ text primary key, enable_ integer, call_time_ integer, "
                    + "status_ integer, duration_ integer, data_ text)",
            "create table if not exists org_relationship_ (user_id_ text, org_code_ text, type_ integer, create_time_ integer, "
                    + "primary key (user_id_, org_code_, type_))",
            "create table if not exists org_apply_ (org_code_ text primary key, msg_id_ text, apply_id_ text, "
                    + "applicant_name_ text, apply_reason_ text, last_msg_time_ integer)",
            "create table if not exists watermark_ (source_id_ text, type_ integer, "
                    + "primary key (source_id_, type_))",
            "create table if not exists bing_message_favor_ (msg_id_ text primary key)",
            "create table if not exists K9Contacts_ (id_ text primary key, mail_box_id_ text, contact_addr_ text, "
                    + "contact_name text)",
            "create table if not exists K9Accounts_ (account_uuid_ text primary key, identifier_ text, unread_ integer, latest_email_id_ text)",
            "create table if not exists settings_ (source_id_ text, source_type_ integer, business_case_ text, "
                    + "value_ integer, primary key (source_id_, source_type_, business_case_))",
            "create table if not exists unread_bing_ (bing_id_ text, msg_id_ text, state_ integer, "
                    + "primary key (bing_id_, msg_id_))",
            "create table if not exists user_ (user_id_ text primary key, username_ text, domain_id_ text, name_ text, "
                    + "pinyin_ text, initial_ text, type_ integer, data_ text)",
            "create table if not exists relationship_ (user_id_ text, type_ integer, primary key (user_id_, type_))",
            "create table if not exists organization_ (org_code_ text primary key, data_ text)",
            "create table if not exists chat_session_ (identifier_ text primary key, type_ text, domain_id_ text, "
                    + "org_id_ text, name_ text, avatar_ text, last_message_id_ text, last_message_text_ text, "
                    + "last_timestamp_ integer, last_message_status_ integer, last_message_show_type_ text, draft_ text, "
                    + "top_ integer, visible_ integer, entry_type_ text, entry_value_ text, new_message_type_ text, "
                    + "new_message_content_ text)",
            "create table if not exists unread_message_ (session_id_ text, msg_id_ text, org_code_ text, "
                    + "primary key (session_id_, msg_id_))",
            "create table if not exists recent_file_ (file_path_ text primary key, title_ text, size_ integer, "
                    + "date_ integer, file_type_ text, media_id_ text, from_ text, to_ text, is_download_ integer)",
    };

    /**
     * A message table (AbstractMessage.messageTableName): one row per message, the message itself
     * as JSON in data_ with its class in class_.
     */
    public static String messageTableSql(String tableName) {
        return "create table if not exists " + tableName + " (msg_id_ text primary key, from_ text, to_ text, "
                + "org_id_ text, body_type_ text, status_ integer, read_ integer, delivery_time_ integer, "
                + "searchable_text_ text, class_ text, data_ text)";
    }

    /**
     * A receipt table (ReceiptInfo.receiptTableName): who has received or read which message.
     */
    public static String receiptTableSql(String tableName) {
        return "create table if not exists " + tableName + " (msg_id_ text, identifier_ text, receive_from_ text, "
                + "timestamp_ integer, session_identifier_ text, primary key (msg_id_, receive_from_))";
    }

    public AtworkDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void createTables(DatabaseWrapper db) {
        for (String sql : TABLES) {
            db.execSQL(sql);
        }
        // the bing tables are searched before any bing or reply may have been stored
        db.execSQL(messageTableSql(AbstractMessage.messageTableName("bing_message")));
        db.execSQL(messageTableSql(AbstractMessage.messageTableName("bing_reply")));
    }

    /**
     * Every statement is "create table if not exists", so running them again adds the tables a
     * newer version brings and keeps the rows already stored.
     */
    @Override
    public void upgradeTables(DatabaseWrapper db, int oldVersion, int newVersion) {
        createTables(db);
    }
}
