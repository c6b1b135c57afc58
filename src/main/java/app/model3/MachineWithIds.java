package app.model3;

import com.google.gson.annotations.SerializedName;

/**
 * A user as the server lists it for a machine, a tool or a booking: id and name, and for the
 * signed-in user also the user id and full name.
 */
public class MachineWithIds {

    @SerializedName("Id")
    private int id;

    @SerializedName("Name")
    private String name;

    @SerializedName("UserId")
    private Integer userId;

    @SerializedName("FullName")
    private String fullName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /** The id the server takes for this user in requests. */
    public Integer getKey() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }
}
