// Stand-in for the maker's sign-in library (cn.drabevex.android.user), which can't be had: the signed-in user.
package cn.drabevex.android.user;

public class UserBase {
    private String userId;
    private int userType;

    public UserBase(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public int getUserType() {
        return userType;
    }
}
