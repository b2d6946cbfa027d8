/*
 * Models a bing message for Gson: routing fields name the sender and receiver with their type and
 * domain, lists carry members, attachments and hyperlinks, and body nests a BingBody that is
 * written as a JSON object under the body key. Instances come from create and are filled by
 * chaining setters. Each setter stores the argument reference as given and returns this, so a list
 * passed in stays shared with the caller.
 */
package com.selnotro.atwork.api.sdk.bing2;

import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingAttachment;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingHyperlink;
import com.selnotro.atwork.infrastructure.newmessage.post.bing.BingMember;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BingMessage {
    public boolean read;

    @Expose
    @SerializedName("type")
    public String type;

    @Expose
    @SerializedName("members")
    public List<BingMember> members;

    @Expose
    @SerializedName("attachments")
    public List<BingAttachment> attachments;

    @Expose
    @SerializedName("hyperlinks")
    public List<BingHyperlink> hyperlinks;

    @Expose
    @SerializedName("from_type")
    public String fromType;

    @Expose
    @SerializedName("from")
    public String from;

    @Expose
    @SerializedName("from_domain")
    public String fromDomain;

    @Expose
    @SerializedName("to_type")
    public String toType;

    @Expose
    @SerializedName("to")
    public String to;

    @Expose
    @SerializedName("to_domain")
    public String toDomain;

    @Expose
    @SerializedName("body")
    public BingBody body;

    public static BingMessage create(){
        return new BingMessage();
    }

    public BingMessage setType(String type){
        this.type = type;
        return this;
    }

    public BingMessage setRead(boolean read){
        this.read = read;
        return this;
    }

    public BingMessage setMembers(List<BingMember> members){
        this.members = members;
        return this;
    }

    public BingMessage setAttachments(List<BingAttachment> attachments){
        this.attachments = attachments;
        return this;
    }

    public BingMessage setHyperlinks(List<BingHyperlink> hyperlinks){
        this.hyperlinks = hyperlinks;
        return this;
    }

    public BingMessage setFromType(String fromType){
        this.fromType = fromType;
        return this;
    }

    public BingMessage setFrom(String from){
        this.from = from;
        return this;
    }

    public BingMessage setFromDomain(String fromDomain){
        this.fromDomain = fromDomain;
        return this;
    }

    public BingMessage setToType(String toType){
        this.toType = toType;
        return this;
    }

    public BingMessage setTo(String to){
        this.to = to;
        return this;
    }

    public BingMessage setToDomain(String toDomain){
        this.toDomain = toDomain;
        return this;
    }

    /**
     * A null body leaves the body key out under default Gson, because null fields are skipped
     * unless serializeNulls is enabled.
     */
    public BingMessage setBody(BingBody body){
        this.body = body;
        return this;
    }

}
