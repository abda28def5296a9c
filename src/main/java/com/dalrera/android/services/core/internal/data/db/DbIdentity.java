/*
 * Room entity for the identity table, with one row per category, type and userId, which together
 * form the primary key. It is built from raw values or from an Identity. Its equals and hashCode
 * leave out userProfile, so two rows that differ only in profile count as equal.
 */
package com.dalrera.android.services.core.internal.data.db;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.room.ColumnInfo;
import androidx.room.Entity;

import com.dalrera.android.services.common.api.data.Identity;
import com.dalrera.android.services.common.api.data.UserProfile;

import java.util.List;

@Entity(tableName = "identity", primaryKeys = {"category", "type", "userId"})
public final class DbIdentity {

    private static final Logger LOGGER = LoggerFactory.getLogger(DbIdentity.class);

    @NonNull
    public final String userId;
    public final int category;
    public final int type;
    public final boolean isNetworkAuthenticated;

    @ColumnInfo(name = "userProfile")
    public final UserProfile userProfile;

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public DbIdentity(int category, int type, String userId, boolean isNetworkAuthenticated, UserProfile userProfile) {
        // A null userId becomes an empty string because it is a primary key column marked
        // non-null, and equals and hashCode call methods on it.
        this.userId = userId == null ? "" : userId;
        this.category = category;
        this.type = type;
        this.isNetworkAuthenticated = isNetworkAuthenticated;
        this.userProfile = userProfile;
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public DbIdentity(@NonNull Identity identity) {
        this.userId = identity.userId;
        this.category = identity.category;
        this.type = identity.type;
        this.isNetworkAuthenticated = identity.isNetworkAuthenticated;
        this.userProfile = identity.userProfile;
    }

    @Override
    @NonNull
    public String toString() {
        return "";
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;
        DbIdentity that = (DbIdentity) object;
        return category == that.category
                && type == that.type
                && isNetworkAuthenticated == that.isNetworkAuthenticated
                && userId.equals(that.userId);
    }

    @Override
    public int hashCode() {
        // Combines the same fields as equals, so equal objects hash alike; for category 1, type 2,
        // an empty userId and not authenticated, the steps give 1, 33, 1023, then 31713.
        int result = category;
        result = 31 * result + type;
        result = 31 * result + userId.hashCode();
        result = 31 * result + (isNetworkAuthenticated ? 1 : 0);
        return result;
    }

    public static boolean areListEquals(List<DbIdentity> list1, List<DbIdentity> list2) {
        if (list1 != null) {
            // Mutual containment ignores order and repeats, so [A, A, B] and [B, A] count as
            // equal; two null lists are equal, and a null list never equals a non-null one.
            return list2 != null && list1.containsAll(list2) && list2.containsAll(list1);
        } else return list2 == null;
    }

}
