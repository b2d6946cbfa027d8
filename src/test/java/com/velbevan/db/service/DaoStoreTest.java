/*
 * Exercises the DAOs end to end on a Robolectric SQLite database. Each test writes rows through
 * one DAO and reads them back through the same or another DAO, checking stored values as well as
 * search, ordering, flag and delete behaviour. setUp and tearDown both delete the database, so
 * every test starts from empty tables. The static helpers at the end build minimal User,
 * ChatSession and TextChatMessage objects with only the fields these tests read.
 */
package com.velbevan.db.service;

import android.content.Context;

import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.model.ChatSession;
import com.selnotro.atwork.infrastructure.model.SessionType;
import com.selnotro.atwork.infrastructure.model.discussion.Discussion;
import com.selnotro.atwork.infrastructure.model.discussion.DiscussionMember;
import com.selnotro.atwork.infrastructure.model.discussion.DiscussionOwner;
import com.selnotro.atwork.infrastructure.model.user.User;
import com.selnotro.atwork.infrastructure.newmessage.MessageStatus;
import com.selnotro.atwork.infrastructure.newmessage.post.PostMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.chat.TextChatMessage;
import com.selnotro.atwork.infrastructure.newmessage.post.event.EventPost;
import com.selnotro.atwork.infrastructure.newmessage.type.ChatType;
import com.selnotro.atwork.infrastructure.newmessage.type.MessageBodyType;
import com.velbevan.db.service.dao.BaseMessageStore;
import com.velbevan.db.service.dao.ChatSessionDao;
import com.velbevan.db.service.dao.ContactListStore;
import com.velbevan.db.service.dao.DiscussionDao;
import com.velbevan.db.service.dao.RelationshipDao;
import com.velbevan.db.service.dao.UnreadMessageDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The DAOs write rows to and read them back from the app's database (AtworkDatabaseHelper's
 * tables through the SQLCipher stand-in) in a Robolectric SQLite.
 */
@RunWith(RobolectricTestRunner.class)
public class DaoStoreTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        BaseApplication.appContext = context;
        // An earlier class's test may have left its database open (BaseDao keeps one helper).
        BaseDao.deleteDatabase();
    }

    @After
    public void tearDown() {
        // Deleting again after each test keeps these rows away from whatever test class runs next.
        BaseDao.deleteDatabase();
    }

    @Test
    public void usersContactsAndSearch() {
        ContactListStore store = ContactListStore.getInstance();
        assertTrue(store.saveUsers(Arrays.asList(user("u1", "alice", "Alice O'Neil"), user("u2", "bob", "Bob")), 5));
        // Only u1 gets a relationship, which is what makes it the single contact returned below.
        RelationshipDao.getInstance().addUserRelationship("u1");

        assertEquals("Alice O'Neil", store.getUserById("u1").mName);
        assertEquals("u2", store.getUserByUsername("bob").mUserId);
        // getMissingIds returns the requested ids that have no stored row: u1 is stored and u3 is
        // not.
        assertEquals(Collections.singletonList("u3"), store.getMissingIds(Arrays.asList("u1", "u3")));
        // Ids without a row are skipped, so asking for u2 and u3 yields just one user.
        assertEquals(1, store.queryUsersByIds(Arrays.asList("u2", "u3")).size());
        assertEquals("u1", store.queryContacts().get(0).mUserId);
        // Contacts and friends are kept apart: u1 is a contact, yet the friends query stays empty.
        assertTrue(store.queryFriends().isEmpty());
        // The search term contains an apostrophe. Matching Alice O'Neil shows such a term reaches
        // the query intact and matches case-insensitively inside the name.
        assertEquals(1, store.searchContacts("o'n", -1).size());
        assertTrue(store.searchContacts("bob", 2).isEmpty());

        RelationshipDao.getInstance().removeUserRelationship("u1");
        // Removing the relationship is enough to drop u1 from the contacts query.
        assertTrue(store.queryContacts().isEmpty());
    }

    @Test
    public void discussionsKeepMembersOwnerAndOrg() {
        Discussion discussion = new Discussion();
        discussion.mDiscussionId = "d1";
        discussion.mName = "Team";
        discussion.mOrgId = "org1";
        // The owner is parsed from user@domain form and read back below as mUserId u1.
        discussion.mOwner = DiscussionOwner.fromString("u1@dom");
        discussion.members = Arrays.asList(new DiscussionMember(null, "u1", "dom"), new DiscussionMember(null, "u2", "dom"));
        DiscussionDao dao = DiscussionDao.getInstance();
        assertTrue(dao.saveWithMembers(discussion));

        assertEquals(1, dao.getDiscussionsByOrg("org1").size());
        // The rename goes by id only; the read that follows shows it was stored.
        dao.updateName("d1", "Renamed");
        Discussion read = dao.getDiscussionWithMembers("d1");
        assertEquals("Renamed", read.mName);
        assertEquals("u1", read.mOwner.mUserId);
        assertEquals(2, read.members.size());
        // getDiscussion reads the row without members, so its list is empty even though two
        // members are stored. Only getDiscussionWithMembers fills them.
        assertTrue(dao.getDiscussion("d1").members.isEmpty());
        // "Renamed" contains "name", so this search sees the name written by updateName.
        assertEquals(1, dao.searchDiscussions("name").size());

        assertTrue(dao.deleteDiscussion("d1"));
        // After a delete, getDiscussion returns null rather than an empty object.
        assertNull(dao.getDiscussion("d1"));
    }

    @Test
    public void chatSessionsAndTheirUnreadIds() {
        ChatSessionDao dao = ChatSessionDao.getInstance();
        // bob has the newer time, 200, and two unread ids; carol has time 100 and none.
        dao.saveSession(session("bob", 200, Arrays.asList("m1", "m2")));
        dao.saveSession(session("carol", 100, Collections.<String>emptyList()));

        List<ChatSession> sessions = dao.queryAllSessions();
        // Before any toggle, bob (200) comes ahead of carol (100).
        assertEquals("bob", sessions.get(0).identifier);
        // The unread count comes from the stored id list: m1 and m2 give 2.
        assertEquals(2, sessions.get(0).getUnreadCount());
        // UnreadMessageDao counts the same two ids under org1, so the ids saved with the session
        // are the ones it reads.
        assertEquals(2, UnreadMessageDao.getInstance().queryUnreadOfOrg("org1"));

        assertTrue(dao.toggle("carol"));
        assertTrue(dao.markRead("bob"));
        assertTrue(dao.hide("bob"));
        sessions = dao.queryAllSessions();
        // After toggling carol, she is listed first despite her older time. bob, hidden, is second
        // with visible false and, after markRead, no unread ids.
        assertEquals("carol", sessions.get(0).identifier);
        assertFalse(sessions.get(1).visible);
        assertEquals(0, sessions.get(1).getUnreadCount());

        // removeSessions takes a list of identifiers; afterwards hasChatSession reports the
        // session gone.
        assertTrue(dao.removeSessions(Collections.singletonList("carol")));
        assertFalse(dao.hasChatSession("carol"));
    }

    @Test
    public void messagesByTimeSearchUndoAndDelete() {
        BaseMessageStore store = BaseMessageStore.getInstance();
        store.insertMessage(context, "bob", text("m1", 100, "hello there"));
        store.insertMessage(context, "bob", text("m2", 200, "see you"));
        store.insertMessage(context, "bob", text("m3", 300, "hello again"));

        // Asking with time 300 returns m1 and m2 oldest first but not m3 at 300, so messages at
        // the given time are left out.
        List<PostMessage> before = store.queryMessagesByTime(context, "bob", 300, 5);
        assertEquals(Arrays.asList("m1", "m2"), Arrays.asList(before.get(0).deliveryId, before.get(1).deliveryId));
        assertEquals("see you", ((TextChatMessage) before.get(1)).text);
        // The text search for "hello" matches m1 and m3.
        assertEquals(2, store.queryMessagesByIdentifier(context, "bob", "hello").size());

        EventPost undo = new EventPost();
        undo.mEnvIds.add("m1");
        // Undo takes its ids from the EventPost's mEnvIds. m1 then has status UnDo and drops out
        // of the text search, leaving only m3.
        store.handleUndoMessage("bob", undo);
        assertEquals(MessageStatus.UnDo, store.queryMessage(context, "bob", "m1").chatStatus);
        assertEquals(1, store.queryMessagesByIdentifier(context, "bob", "hello").size());

        // deleteMessages takes a map from session identifier to the message ids to remove in that
        // session.
        assertTrue(store.deleteMessages(Collections.singletonMap("bob", Collections.singletonList("m2"))));
        assertNull(store.queryMessage(context, "bob", "m2"));
        // An identifier with no messages gives an empty list, not null.
        assertTrue(store.queryLatestMessages(context, "nobody").isEmpty());
    }

    private static User user(String id, String username, String name) {
        User user = new User();
        user.mUserId = id;
        user.mUsername = username;
        user.mName = name;
        return user;
    }

    /**
     * Every session built here is a visible User session in org1, which the unread query above
     * relies on.
     */
    private static ChatSession session(String identifier, long time, List<String> unreadIds) {
        ChatSession session = new ChatSession();
        session.identifier = identifier;
        session.type = SessionType.User;
        session.orgId = "org1";
        session.lastTimestamp = time;
        session.visible = true;
        session.setUnreadIds(unreadIds);
        return session;
    }

    /**
     * Every message built here is a Sended text from bob to me. The tests vary only the id, time
     * and text.
     */
    private static TextChatMessage text(String id, long time, String text) {
        TextChatMessage message = new TextChatMessage();
        message.deliveryId = id;
        message.deliveryTime = time;
        message.from = "bob";
        message.to = "me";
        message.mToType = ChatType.User;
        message.mBodyType = MessageBodyType.Text;
        message.chatStatus = MessageStatus.Sended;
        message.text = text;
        return message;
    }
}
