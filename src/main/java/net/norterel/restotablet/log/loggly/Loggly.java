package net.norterel.restotablet.log.loggly;

/**
 * One Loggly entry: its tags (comma separated) and its message. Equal tag and message make equal
 * entries, so the retry queue keeps one copy of each.
 */
public class Loggly {

    private String tag;

    private String message;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Loggly)) return false;
        Loggly other = (Loggly) o;
        return (tag == null ? other.tag == null : tag.equals(other.tag))
                && (message == null ? other.message == null : message.equals(other.message));
    }

    @Override
    public int hashCode() {
        int result = tag == null ? 0 : tag.hashCode();
        return 31 * result + (message == null ? 0 : message.hashCode());
    }
}
