/*
 * Immutable pair of a text colour and an icon value for showing a service status, compared and
 * hashed by both ints.
 */
package app.chat.ui;

/** 服务状态的显示样式：文字颜色与图标。 */
public final class ServiceStatusStyle {
    public final int textColor;
    public final int icon;

    public ServiceStatusStyle(int textColor, int icon) {
        this.textColor = textColor;
        this.icon = icon;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ServiceStatusStyle)) {
            return false;
        }
        ServiceStatusStyle that = (ServiceStatusStyle) other;
        return this.textColor == that.textColor && this.icon == that.icon;
    }

    @Override
    public final int hashCode() {
        // For example, textColor 2 and icon 5 hash to 2 * 31 + 5 = 67.
        return Integer.hashCode(this.textColor) * 31 + Integer.hashCode(this.icon);
    }

    @Override
    public final String toString() {
        return "ServiceStatusStyle(textColor=" + this.textColor + ", icon=" + this.icon + ")";
    }
}
