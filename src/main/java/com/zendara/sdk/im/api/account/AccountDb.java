/*
 * Moves the active account between the account table behind DbProvider, JSON login responses and a
 * plain field holder. Rows with ac_status 1 or 4 count as active. save first demotes the
 * previously active row (1 becomes 2, 4 becomes 0), then inserts this account and records the new
 * row id from the returned uri. Status and session updates are addressed by that row id, so they
 * do nothing on an object whose rowId is still -1.
 */
package com.zendara.sdk.im.api.account;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.zendara.gcm.component.DbProvider;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AccountDb {
    public static class AccountInfo {
        public String accessToken;
        public long birth;
        public String countryCode;
        public String domain;
        public String email;
        public String extra;
        public int gender;
        public String identity;
        public int loginType;
        public String mobile;
        public String name;
        public String nickname;
        public String path;
        public String pictureUrl;
        public String random;
        public long rowId;
        public long serverTime;
        public String sid;
        public int sessionStatus;
        public int status;
        public String supaNo;

        /**
         * Unset numbers start at -1 and strings at null; rowId -1 marks an object not yet stored,
         * which the update methods reject. sessionStatus starts at 2, the same value
         * markSessionClosed writes.
         */
        public AccountInfo() {
            this.rowId = -1;
            this.supaNo = null;
            this.loginType = -1;
            this.gender = 0;
            this.name = null;
            this.nickname = null;
            this.pictureUrl = null;
            this.extra = null;
            this.accessToken = null;
            this.birth = -1;
            this.status = 0;
            this.sessionStatus = 2;
            this.sid = null;
            this.path = null;
            this.domain = null;
            this.email = null;
            this.countryCode = null;
            this.mobile = null;
            this.identity = null;
            this.serverTime = -1;
            this.random = null;
        }

        public static AccountInfo findActive(Context context) {
            AccountInfo result = null;
            // Only the first matching row is read, and with no sort order given its choice is
            // whatever the provider returns first.
            Cursor cursor = context.getContentResolver().query(DbProvider.ACCOUNT_URI, null, "ac_status=1 or ac_status=4", null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    result = fromCursor(cursor);
                }
                cursor.close();
            }
            // Null when the query yields no cursor or no rows.
            return result;
        }

        /**
         * Required keys are data.supa_no and data.nickname always, access_token for login types 2
         * and 3, and email for type 2; a missing one, a non-numeric sex, or a non-numeric
         * servertime cookie throws inside the try, and the method returns null instead of a
         * partial object.
         */
        public static AccountInfo fromJson(Context context, JSONObject json, Map<String, String> cookieMap, int loginType) {
            AccountInfo accountInfo = null;
            try {
                AccountInfo result = new AccountInfo();
                JSONObject data = json.getJSONObject("data");
                String supaNo = data.getString("supa_no");
                String accessToken = null;
                switch (loginType) {
                    case 2:
                    case 3:
                        accessToken = data.getString("access_token");
                        break;
                }
                String nickname = data.getString("nickname");
                String email = null;
                String gname = null;
                switch (loginType) {
                    case 2:
                        // For login type 2 the email also fills name; other types leave name null
                        // and take email only if present.
                        email = data.getString("email");
                        gname = data.getString("email");
                        break;
                    default:
                        if (data.has("email")) {
                            email = data.getString("email");
                            break;
                        }
                        break;
                }
                String upic = data.has("upic") ? data.getString("upic") : null;
                int sex = 0;
                // sex arrives as a string; values other than 0, 1 and 2 fall back to 0, e.g. "7"
                // gives 0.
                if (data.has("sex")) {
                    sex = Integer.parseInt(data.getString("sex"));
                    switch (sex) {
                        case 0:
                        case 1:
                        case 2:
                            break;
                        default:
                            sex = 0;
                            break;
                    }
                }
                result.supaNo = supaNo;
                result.nickname = nickname;
                result.email = email;
                result.gender = sex;
                result.pictureUrl = upic;
                // The psu session cookie is the account's identity; it stays null when absent.
                result.identity = cookieMap.get("psu");
                if (cookieMap.get("servertime") != null) {
                    result.serverTime = Long.parseLong(cookieMap.get("servertime"));
                }
                result.loginType = loginType;
                // A new account starts active (status 1) with session status 1.
                result.status = 1;
                result.sessionStatus = 1;
                result.name = gname;
                result.accessToken = accessToken;
                // optString yields an empty string, not null, when the key is absent, unlike upic
                // and email above.
                result.countryCode = data.optString("country_code");
                result.mobile = data.optString("mobile");
                accountInfo = result;
            } catch (Exception e) {
            }
            return accountInfo;
        }

        public boolean save(Context context, boolean signout) {
            // Demoting first keeps the old row out of findActive's filter once the new row exists;
            // the expected old status is part of the where clause, so a row changed meanwhile is
            // left alone.
            AccountInfo oldAccount = findActive(context);
            if (oldAccount != null) {
                if (oldAccount.status == 1) {
                    oldAccount.updateStatus(context, 2, 1);
                } else if (oldAccount.status == 4) {
                    oldAccount.updateStatus(context, 0, 4);
                }
            }
            ContentValues values = new ContentValues();
            values.put("ac_supa_no", this.supaNo);
            values.put("ac_login_type", Integer.valueOf(this.loginType));
            values.put("ac_gender", Integer.valueOf(this.gender));
            values.put("ac_name", this.name);
            values.put("ac_nickname", this.nickname);
            values.put("ac_picture_url", this.pictureUrl);
            values.put("ac_accesstoken", this.accessToken);
            values.put("ac_birth", Long.valueOf(this.birth));
            values.put("ac_status", Integer.valueOf(this.status));
            values.put("ac_session_status", Integer.valueOf(this.sessionStatus));
            values.put("ac_sid", this.sid);
            values.put("ac_path", this.path);
            values.put("ac_domain", this.domain);
            values.put("ac_email", this.email);
            values.put("ac_cn", this.countryCode);
            values.put("ac_mobile", this.mobile);
            values.put("ac_identity", this.identity);
            values.put("ac_servertime", Long.valueOf(this.serverTime));
            values.put("ac_random", this.random);
            boolean success = false;
            // rowId is not written; the provider assigns the id.
            Uri uri = context.getContentResolver().insert(DbProvider.ACCOUNT_URI, values);
            if (uri == null) {
                return false;
            }
            // The new id comes from the second path segment, e.g. a path /account/12 gives
            // segments account and 12, so rowId becomes 12; with fewer than two segments the row
            // is inserted but save returns false, and a non-numeric segment throws.
            List<String> paths = uri.getPathSegments();
            if (!(paths == null || paths.size() < 2)) {
                this.rowId = Long.parseLong(paths.get(1));
                success = true;
            }
            return success;
        }

        /**
         * Each column is found by name, so the cursor must include _id and every ac_ column read
         * here, as the unprojected query in findActive does.
         */
        public static AccountInfo fromCursor(Cursor cursor) {
            AccountInfo accountInfo = new AccountInfo();
            accountInfo.supaNo = cursor.getString(cursor.getColumnIndex("ac_supa_no"));
            accountInfo.loginType = cursor.getInt(cursor.getColumnIndex("ac_login_type"));
            accountInfo.gender = cursor.getInt(cursor.getColumnIndex("ac_gender"));
            accountInfo.name = cursor.getString(cursor.getColumnIndex("ac_name"));
            accountInfo.nickname = cursor.getString(cursor.getColumnIndex("ac_nickname"));
            accountInfo.pictureUrl = cursor.getString(cursor.getColumnIndex("ac_picture_url"));
            accountInfo.accessToken = cursor.getString(cursor.getColumnIndex("ac_accesstoken"));
            accountInfo.birth = cursor.getLong(cursor.getColumnIndex("ac_birth"));
            accountInfo.status = cursor.getInt(cursor.getColumnIndex("ac_status"));
            accountInfo.sessionStatus = cursor.getInt(cursor.getColumnIndex("ac_session_status"));
            accountInfo.sid = cursor.getString(cursor.getColumnIndex("ac_sid"));
            accountInfo.path = cursor.getString(cursor.getColumnIndex("ac_path"));
            accountInfo.domain = cursor.getString(cursor.getColumnIndex("ac_domain"));
            accountInfo.email = cursor.getString(cursor.getColumnIndex("ac_email"));
            accountInfo.rowId = cursor.getLong(cursor.getColumnIndex("_id"));
            accountInfo.countryCode = cursor.getString(cursor.getColumnIndex("ac_cn"));
            accountInfo.mobile = cursor.getString(cursor.getColumnIndex("ac_mobile"));
            accountInfo.identity = cursor.getString(cursor.getColumnIndex("ac_identity"));
            accountInfo.serverTime = cursor.getLong(cursor.getColumnIndex("ac_servertime"));
            accountInfo.random = cursor.getString(cursor.getColumnIndex("ac_random"));
            return accountInfo;
        }

        public boolean updateStatus(Context context, int status, int oldStatus) {
            if (this.rowId < 0) {
                return false;
            }
            boolean updated = false;
            // Only statuses 0, 1, 2 and 4 are written; any other value returns false without
            // touching the row.
            switch (status) {
                case 0:
                case 1:
                case 2:
                case 4:
                    ContentValues values = new ContentValues();
                    values.put("ac_status", Integer.valueOf(status));
                    // A non-negative oldStatus makes this a compare-and-set: updateStatus(ctx, 2,
                    // 1) on a row now at 4 matches nothing and returns false. A negative oldStatus
                    // updates regardless of the current status.
                    if (oldStatus >= 0) {
                        updated = context.getContentResolver().update(DbProvider.ACCOUNT_URI, values, "_id=" + this.rowId + " and ac_status=" + oldStatus, null) > 0;
                    } else {
                        updated = context.getContentResolver().update(DbProvider.ACCOUNT_URI, values, "_id=" + this.rowId, null) > 0;
                    }
                    break;
            }
            return updated;
        }

        public boolean updateSession(Context context, String servertime, String sid) {
            if (this.rowId < 0) {
                return false;
            }
            // Always sets session status 1. sid (the psu session) goes into ac_identity and
            // servertime is stored as the given string; a null sid or servertime writes null.
            ContentValues values = new ContentValues();
            values.put("ac_identity", sid);
            values.put("ac_session_status", Integer.valueOf(1));
            values.put("ac_servertime", servertime);
            context.getContentResolver().update(DbProvider.ACCOUNT_URI, values, "_id=" + this.rowId, null);
            // The update count is ignored, so true only means rowId was set.
            return true;
        }

        public boolean markSessionClosed(Context context) {
            if (this.rowId < 0) {
                return false;
            }
            ContentValues values = new ContentValues();
            values.put("ac_session_status", Integer.valueOf(2));
            context.getContentResolver().update(DbProvider.ACCOUNT_URI, values, "_id=" + this.rowId, null);
            // As in updateSession, true only means rowId was set, not that a row changed.
            return true;
        }
    }
}
