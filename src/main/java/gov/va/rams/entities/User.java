/*
 * Maps a row of the Users table: display name, login name, a permanent login identifier and the
 * last synchronization time, all required. No generator is declared, so the key is whatever ID is
 * set before saving. findAll lists every user in no declared order, and findByLoginName matches on
 * login name through its :loginName parameter.
 */
package gov.va.rams.entities;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * A user of the service; the caller assigns the ID.
 */
@Entity
@Table(name = "Users")
@XmlRootElement
@NamedQueries({
    // The mapping puts no unique constraint on loginName, so findByLoginName can return more than
    // one row.
    @NamedQuery(name = "User.findAll", query = "SELECT u FROM User u"),
    @NamedQuery(name = "User.findByLoginName", query = "SELECT u FROM User u WHERE u.loginName = :loginName")})
public class User implements Serializable {
    private static final long serialVersionUID = 1L;
    // Must be set before persist. updatable=false leaves it out of UPDATE statements, so a changed
    // ID on a loaded user is not written back.
    @Id
    @Basic(optional = false)
    @NotNull
    @Column(name = "UsersID", nullable = false, updatable = false)
    private Integer usersID;
    // Each string field must be non-null and 1 to 200 characters when bean validation runs, and
    // the column length matches that upper bound.
    @Basic(optional = false)
    @NotNull
    @Size(min = 1, max = 200)
    @Column(nullable = false, length = 200)
    private String displayName;
    @Basic(optional = false)
    @NotNull
    @Size(min = 1, max = 200)
    @Column(nullable = false, length = 200)
    private String loginName;
    @Basic(optional = false)
    @NotNull
    @Size(min = 1, max = 200)
    @Column(nullable = false, length = 200)
    private String permanentLoginIdentifier;
    // Stored with both date and time; required.
    @Basic(optional = false)
    @NotNull
    @Column(nullable = false)
    @Temporal(TemporalType.TIMESTAMP)
    private Date synchronizedTimestamp;

    public User() {
    }

    public Integer getUsersID() {
        return usersID;
    }

    public void setUsersID(Integer usersID) {
        this.usersID = usersID;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getPermanentLoginIdentifier() {
        return permanentLoginIdentifier;
    }

    public void setPermanentLoginIdentifier(String permanentLoginIdentifier) {
        this.permanentLoginIdentifier = permanentLoginIdentifier;
    }

    public Date getSynchronizedTimestamp() {
        return synchronizedTimestamp;
    }

    public void setSynchronizedTimestamp(Date synchronizedTimestamp) {
        this.synchronizedTimestamp = synchronizedTimestamp;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        hash += (usersID != null ? usersID.hashCode() : 0);
        return hash;
    }

    // Equal when the usersID values match. Because the caller sets the ID, two new users given the
    // same ID compare equal before either is saved.
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof User)) {
            return false;
        }
        User other = (User) object;
        if ((this.usersID == null && other.usersID != null) || (this.usersID != null && !this.usersID.equals(other.usersID))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return "gov.va.rams.User[ usersID=" + usersID + " ]";
    }

}
