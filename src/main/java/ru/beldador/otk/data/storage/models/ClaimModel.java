package ru.beldador.otk.data.storage.models;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Keep;

import ru.beldador.otk.data.network.res.ClaimsRes;

/**
 * A claim as stored locally, ordinary or paid. deleteFlag and positionFlag are kept on the client
 * only; the server sends neither.
 */
@Entity
public class ClaimModel {

    @Id
    public Long id;

    public String claimKindName;

    public String claimStatusId;

    public String claimStatusText;

    public String description;

    public String creationTime;

    public String changedTime;

    public boolean deleteFlag;

    public int positionFlag;

    /**
     * Copies a claim from the server's list; the local flags start cleared.
     */
    @Keep
    public ClaimModel(ClaimsRes.Claim claim) {
        this.id = claim.id;
        this.claimKindName = claim.claimKindName;
        this.claimStatusId = claim.claimStatusId;
        this.claimStatusText = claim.claimStatusText;
        this.description = claim.description;
        this.creationTime = claim.creationTime;
        this.changedTime = claim.changedTime;
    }

    @Generated(hash = 1240316623)
    public ClaimModel(Long id, String claimKindName, String claimStatusId, String claimStatusText,
            String description, String creationTime, String changedTime, boolean deleteFlag,
            int positionFlag) {
        this.id = id;
        this.claimKindName = claimKindName;
        this.claimStatusId = claimStatusId;
        this.claimStatusText = claimStatusText;
        this.description = description;
        this.creationTime = creationTime;
        this.changedTime = changedTime;
        this.deleteFlag = deleteFlag;
        this.positionFlag = positionFlag;
    }

    @Generated(hash = -1659460423)
    public ClaimModel() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getClaimKindName() {
        return this.claimKindName;
    }

    public void setClaimKindName(String claimKindName) {
        this.claimKindName = claimKindName;
    }

    public String getClaimStatusId() {
        return this.claimStatusId;
    }

    public void setClaimStatusId(String claimStatusId) {
        this.claimStatusId = claimStatusId;
    }

    public String getClaimStatusText() {
        return this.claimStatusText;
    }

    public void setClaimStatusText(String claimStatusText) {
        this.claimStatusText = claimStatusText;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCreationTime() {
        return this.creationTime;
    }

    public void setCreationTime(String creationTime) {
        this.creationTime = creationTime;
    }

    public String getChangedTime() {
        return this.changedTime;
    }

    public void setChangedTime(String changedTime) {
        this.changedTime = changedTime;
    }

    public boolean getDeleteFlag() {
        return this.deleteFlag;
    }

    public void setDeleteFlag(boolean deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

    public int getPositionFlag() {
        return this.positionFlag;
    }

    public void setPositionFlag(int positionFlag) {
        this.positionFlag = positionFlag;
    }
}
