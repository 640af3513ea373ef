package constant;

/** Where the app's list and report servers are. */
public class ApiUrls {
    public static final String BASE_URL = "https://api.vendor.example";
}
