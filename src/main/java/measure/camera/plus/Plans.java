package measure.camera.plus;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Plans {

    /**
     * Folder name; plans sharing this value are loaded and renamed together by the folder screens.
     */
    public String name;

    /**
     * Identifier; initNew takes it from Analytics2.getAnalyticsId.
     */
    public String code;

    public String title;
    public SketchPreview shape;
    public Date date;
    /**
     * Not set anywhere in this class; createThumbnail returns a new bitmap and does not store it
     * here.
     */
    public Bitmap thumbnail = null;

    // Initialize with a generated ID
    public void initNew(SketchPreview value, String title, Date date)
    {
        String code = Analytics2.getAnalyticsId();
        init(code, title, value, date);
    }

    // Initialize with ID
    public void init(String code, String title, SketchPreview value, Date date)
    {
        assign(code, title, value, date);
    }

    private void assign(String code, String title, SketchPreview value, Date date){

        // Each init or parse starts from the default folder name; parseDocument replaces it only
        // when a sixth field is present.
        this.name = "Default folder";
        this.code = code;
        this.title = title;
        this.shape = value;
        this.date = date;
    }


    public void parseDocument(String document)
    {
        Analytics2.logDebug("PlanDocument() String = " + document);

        // These defaults stand when the document has fewer than five fields: empty code and title,
        // an empty shape and the current time.
        String code = "";
        String title = "";
        SketchPreview shape = new SketchPreview();
        Date date = Calendar.getInstance().getTime();

        // Format: version|code|title|points|timestamp|name
        List<String> attributes =  Arrays.asList( document.split("\\|", -1));
        // Five fields are required for code, title, points and timestamp; field 0, the version, is
        // not read.
        if(attributes.size() > 4){

            code = attributes.get(1);
            title = attributes.get(2);

            // Points are separated by "/"
            List<String> points =  Arrays.asList( attributes.get(3).split("\\s*/\\s*"));

            // Transform string to vector3
            ArrayList<Vector3> vector3List = new ArrayList<>();
            // An empty points field still yields one empty string here, which is no point.
            for (String point : points) {
                if (point.isEmpty()) continue;
                Vector3 vector = new Vector3();
                vector.parse(point);
                vector3List.add(vector);
            }
            shape.setPoints(vector3List);

            // A non-numeric timestamp makes Long.parseLong throw a NumberFormatException, which
            // leaves assign unrun and the fields unchanged.
            date = new Date(Long.parseLong(attributes.get(4)) );
        }
        assign(code, title, shape, date);

        // Folder name
        if(attributes.size() > 5){
            this.name = attributes.get(5);
        }
    }

    public String toDocumentString()
    {
        Analytics2.logDebug("planDocument getString" );

        String pointsString = "";

        if (shape != null) {
            for (Vector3 point : shape.points) {
                // Points are joined with "/" and no leading separator, so two points give "p1/p2"
                // and no points give an empty field.
                if(pointsString.length() == 0 ) {
                    pointsString = point.serialize();
                }
                else {
                    pointsString += "/" + point.serialize();
                }
            }
        }
        // date must be non-null; title and name must not contain "|", because the fields are
        // joined without escaping and parseDocument splits on that character.
        long dt = date.getTime();
        String planDocumentString = "2|" + code + "|" + title + "|" + pointsString + "|" + dt + "|" + name;

        Analytics2.logDebug("planDocumentString = " + planDocumentString);

        return planDocumentString;
    }

    // Get date string
    public String getDateText() {

        return TimeFormatter.formatDateTime(date);
    }

    public Bitmap createThumbnail(){
        // A 300x500 shape image is padded to 500x500, scaled to 2048x2048 without filtering, given
        // a 350px caption strip to 2048x2398, then padded again to 2398x2398 with left offset
        // (2398-2048)/2 = 175.
        Bitmap previewBmWhiteSquared = shape.getBitmap(true);
        previewBmWhiteSquared = padToSquare(previewBmWhiteSquared);
        previewBmWhiteSquared = Bitmap.createScaledBitmap(previewBmWhiteSquared, 2048, 2048, false);
        Bitmap thumbWithCaption = addCaption(previewBmWhiteSquared);
        thumbWithCaption = padToSquare(thumbWithCaption);
        return thumbWithCaption;
    }

    private Bitmap addCaption(Bitmap bitmapSource){
        // For a 2048px image, the title baseline lands at 2048+120 = 2168 and the dimension line
        // at 2168+90+22 = 2280, both at x = 0.
        int pad = 350;
        int newHeight = bitmapSource.getHeight()+pad;
        // The new bitmap starts transparent; the later padToSquare draws it over white, so the
        // caption strip ends up white.
        Bitmap combined = Bitmap.createBitmap(bitmapSource.getWidth(), newHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(combined);

        canvas.drawBitmap(bitmapSource, 0,0, null);
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        paint.setTextScaleX(1f);
        paint.setAlpha(0);
        paint.setAntiAlias(true);
        paint.setColor(Color.DKGRAY);
        int currentHeight = newHeight - pad;

        // Text size 120
        paint.setTextSize(120f);
        currentHeight += 120;
        canvas.drawText(this.title, 0, currentHeight, paint);

        paint.setTextSize(90f);
        currentHeight += 90;
        float areaValue = shape.getArea();
        String areaString = MeasureUtils.formatAreaAuto(areaValue);
        String lengthString = MeasureUtils.formatLength(shape.getLength());
        String dimensionString = areaString + " / " + lengthString;
        // A zero area, as for an open line, shows only the length instead of "area / length".
        if(areaValue == 0) {
            dimensionString = lengthString;
        }
        canvas.drawText(dimensionString, 0, currentHeight+22, paint);

        return combined;
    }

    private Bitmap padToSquare(Bitmap bitmapSource){
        int width = bitmapSource.getWidth();
        int height = bitmapSource.getHeight();
        // The longer side sets the square; the shorter one is centered, for example 300x500 gives
        // left = (500-300)/2 = 100, and equal sides give offsets of zero.
        int newSize = Math.max(width, height);

        Bitmap bitmap = Bitmap.createBitmap(newSize, newSize,Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(bitmap);

        int left = 0;
        int top = 0;
        if(height > width) {
            left = (newSize - width)/2;
        }
        else {
            top = (newSize - height)/2;
        }
        // The white fill shows through any transparent pixels of the source, including the caption
        // strip.
        cv.drawColor(Color.WHITE);
        cv.drawBitmap(bitmapSource, left,top, null);

        return bitmap;
    }

}
