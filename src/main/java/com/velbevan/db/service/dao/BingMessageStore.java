/*
 * Reads and writes bing messages in the bing_message message table through helpers inherited from
 * BaseMessageStore, exposed as one shared instance. Retrieval and insertion are handed to the base
 * query and insert helpers, while read-state updates and the contact search run their own SQL. The
 * contact search combines two sources for each contact: bing messages from that contact, and that
 * contact's sent replies in the bing_reply table.
 */
package com.velbevan.db.service.dao;

import android.content.Context;
import android.database.Cursor;

import com.selnotro.atwork.infrastructure.model.ShowListItem;
import com.selnotro.atwork.infrastructure.model.bing.BingWithContactSearch;
import com.selnotro.atwork.infrastructure.newmessage.AbstractMessage;
import com.selnotro.atwork.infrastructure.newmessage.MessageStatus;
import com.selnotro.atwork.infrastructure.newmessage.ReadStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingMessage;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.db.DatabaseWrapper;

import java.util.ArrayList;
import java.util.List;

public class BingMessageStore extends BaseMessageStore {

    private static final BingMessageStore instance = new BingMessageStore();

    public static BingMessageStore getInstance() {
        return instance;
    }

    public List<BingMessage> getMessages(Context context) {
        // The list from queryAllMessages is cast without a check, so its elements are assumed to
        // be BingMessage instances.
        return (List<BingMessage>) queryAllMessages(context, "bing_message", null);
    }

    public void saveMessage(Context context, BingMessage bingMessage) {
        insertMessage(context, "bing_message", bingMessage);
    }

    public List<PostMessage> loadMessages(Context context, String orgId) {
        return BaseMessageStore.getInstance().queryMessagesByIdentifier(context, "bing_message", orgId);
    }

    /**
     * Writes readStatus.intValue() into read_ for each row whose msg_id_ matches, passing both as
     * bound string arguments. The result is true whenever execSQL returns normally, including when
     * no row matched.
     */
    public boolean updateReadState(String msgId, ReadStatus readStatus) {
        String tableName = AbstractMessage.messageTableName("bing_message");
        // ensureMessageTable runs before the update statement is executed against the same table
        // name.
        ensureMessageTable("bing_message");

        String sql = "update " + tableName + " set read_ = ? where msg_id_ = ?";

        DatabaseWrapper databaseWrapper = getWritableDatabase();
        databaseWrapper.execSQL(sql, new String[]{readStatus.intValue() + "", msgId});
        return true;

    }

    public List<PostMessage> loadMessagesById(Context context, String orgId) {
        return BaseMessageStore.getInstance().queryMessagesById(context, "bing_message", orgId);
    }

    /**
     * Counts bing messages and sent replies from each contact matching the keyword.
     */
    public List<BingWithContactSearch> searchContactCounts(Context context, String keyword) {
        List<BingWithContactSearch> fetchedContacts = new ArrayList<>();

        List<ShowListItem> searchedContactResults = new ArrayList<>();
        // Candidate contacts come from ContactListStore.searchContacts with the keyword. Only
        // these contacts are counted, with one pair of count queries each.
        searchedContactResults.addAll(ContactListStore.getInstance().searchContacts(keyword, -1));

        Cursor cursor = null;
        try {
            for (ShowListItem contactInfoItem : searchedContactResults) {

                int count = 0;
                String sql = "select count(*) as count from " +
                        AbstractMessage.messageTableName("bing_message") +
                        " where from_ = ?";
                // One cursor is reused across all queries. Each cursor is closed before the next
                // rawQuery replaces it, and the finally block closes the last one.
                if (null != cursor) {
                    cursor.close();
                }
                cursor = getReadableDatabase().rawQuery(sql,
                        new String[]{contactInfoItem.getId()});
                if (cursor.moveToNext()) {
                    count += cursor.getInt(cursor.getColumnIndex("count"));
                }

                // Adds replies sent by this contact with status Sended, excluding confirmation,
                // voice, file and image bodies. For example, a contact with 3 bing messages and 2
                // such replies ends with a count of 5.
                String replySql = "select count(*) as count from " +
                        AbstractMessage.messageTableName("bing_reply") +
                        " where from_ = ?  and status_ = " + MessageStatus.Sended.intValue() +
                        " and body_type_ not in ('BING_CONFIRM', 'VOICE', 'FILE', 'IMAGE')";

                cursor.close();
                cursor = getReadableDatabase().rawQuery(replySql,
                        new String[]{contactInfoItem.getId()});
                if (cursor.moveToNext()) {
                    count += cursor.getInt(cursor.getColumnIndex("count"));
                }

                // Contacts with neither messages nor qualifying replies are left out of the
                // result.
                if (0 == count) {
                    continue;
                }

                BingWithContactSearch bingWithContactSearch = new BingWithContactSearch();
                bingWithContactSearch.mContact = contactInfoItem;
                bingWithContactSearch.mCount = count;
                LogUtil.e(contactInfoItem.getTitle() + " : " + count);

                fetchedContacts.add(bingWithContactSearch);
            }
        } catch (Exception e) {
            // Any query failure stops the loop, but contacts already added are still returned.
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return fetchedContacts;
    }

}
