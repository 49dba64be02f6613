/*
 * Holds a notification type string that is set once through the constructor, since its setter is
 * private, and is returned by both getType and toString.
 */
package wizz.taxi.wizzcustomer.pojo.notifications;

class Notification {

    private String type;

    public String getType() {
        return type;
    }

    private void setType(String type) {
        this.type = type;
    }

    public Notification(String type) {
        setType(type);
    }

    @Override
    public String toString() {
        return type;
    }

}
