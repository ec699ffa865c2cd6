package state;

/** The app's run state: MainActivity sets 1 when it is destroyed. */
public class AppState {
    public static int state;
}
