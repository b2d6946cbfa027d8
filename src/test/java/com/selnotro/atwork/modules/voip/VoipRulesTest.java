package com.selnotro.atwork.modules.voip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.selnotro.atwork.helper.VoipCallHelper;
import com.selnotro.atwork.infrastructure.model.user.UserHandleInfo;
import com.selnotro.atwork.infrastructure.model.voip.MeetingInfo;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingGroup;
import com.selnotro.atwork.infrastructure.model.voip.VoipMeetingMember;
import com.selnotro.atwork.infrastructure.newmessage.post.MeetingPostMessage;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.modules.voip.notify.MeetingHelper;
import com.selnotro.xunfei.IatResultParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules calls are decided by: who may end a meeting for the others (MeetingHelper), and
 * the text of a speech result (IatResultParser).
 */
@RunWith(RobolectricTestRunner.class)
public class VoipRulesTest {

    @Test
    public void speechResultTakesTheFirstCandidateOfEachWord() {
        String json = "{\"sn\":1,\"ls\":true,\"ws\":[{\"bg\":0,\"cw\":[{\"w\":\"call\",\"sc\":0},{\"w\":\"cold\",\"sc\":0}]},"
                + "{\"bg\":1,\"cw\":[{\"w\":\" me\",\"sc\":0}]}]}";
        assertEquals("call me", IatResultParser.parseIatResult(json));
        // a broken word ends the text; what came before it stays
        assertEquals("call", IatResultParser.parseIatResult("{\"ws\":[{\"cw\":[{\"w\":\"call\"}]},{\"cw\":[]}]}"));
        assertEquals("", IatResultParser.parseIatResult("no json"));
    }

    @Test
    public void onlyTheTwoSidesOfAOneToOneCallActForEachOther() {
        Context context = RuntimeEnvironment.getApplication();
        AccountManager.getInstance().saveLoginUser(context, "u1001", "atwork", "alice", "alice", "Alice Chen", null);

        // bob called alice and hangs up: it ends alice's call
        assertTrue(MeetingHelper.canOperateMeeting(context, notice(MeetingInfo.MeetingType.USER, "u1001", "u1002", "u1002")));
        // alice called bob, bob's answer counts too (the meeting is named after bob)
        assertTrue(MeetingHelper.canOperateMeeting(context, notice(MeetingInfo.MeetingType.USER, "u1002", "u1001", "u1002")));
        // a third user's operation does not
        assertFalse(MeetingHelper.canOperateMeeting(context, notice(MeetingInfo.MeetingType.USER, "u1001", "u1002", "u1003")));
        // nor a call alice is not a side of
        assertFalse(MeetingHelper.canOperateMeeting(context, notice(MeetingInfo.MeetingType.USER, "u1003", "u1002", "u1002")));
        // in a group call one member's operation is only that member's
        assertFalse(MeetingHelper.canOperateMeeting(context, notice(MeetingInfo.MeetingType.MULTI, "m1", "u1002", "u1002")));
    }

    @Test
    public void aCalledMemberGetsTheDomainThatTheCallKnowsForHim() {
        Context context = RuntimeEnvironment.getApplication();
        AccountManager.getInstance().saveLoginUser(context, "u1001", "atwork", "alice", "alice", "Alice Chen", null);
        // a call between alice and carol of another domain
        VoipMeetingGroup group = new VoipMeetingGroup();
        group.mMeetingId = "m2";
        group.mParticipantList.add(new VoipMeetingMember("u1001", "atwork", null, "Alice Chen", null, null));
        group.mParticipantList.add(new VoipMeetingMember("u2001", "partner", null, "Carol", null, null));
        VoipCallHelper.getInstance().addMeetingGroup(group);

        MeetingPostMessage message = notice(MeetingInfo.MeetingType.USER, "u1001", "u2001", "u2001");
        message.mMeetingId = "m2";
        UserHandleInfo carol = new UserHandleInfo();
        carol.mUserId = "u2001";
        MeetingHelper.assignDomainFromMember(context, message, carol);
        assertEquals("partner", carol.mDomainId);
    }

    private static MeetingPostMessage notice(MeetingInfo.MeetingType type, String infoId, String creator, String operator) {
        MeetingPostMessage message = new MeetingPostMessage();
        message.mMeetingId = "m1";
        message.mMeetingInfo = new MeetingInfo();
        message.mMeetingInfo.mType = type;
        message.mMeetingInfo.mId = infoId;
        message.mCreator = new UserHandleInfo();
        message.mCreator.mUserId = creator;
        message.mOperator = new UserHandleInfo();
        message.mOperator.mUserId = operator;
        return message;
    }
}
