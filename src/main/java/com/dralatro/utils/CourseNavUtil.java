/*
 * Caches course navigation data from a JSON reply in static maps: grade, subject and genre names
 * by id, the subjects of each grade, and the genres of each grade and subject pair. parseJson
 * rebuilds every map only when the reply's status is 1 and its data version differs from the
 * cached one. clearData resets the maps and sets the version to 0. The getters only read the maps.
 * Id 0 is the "all" choice, which parseJson puts at the front of each subject and genre list.
 */
package com.dralatro.utils;

import android.text.TextUtils;
import android.util.SparseArray;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseNavUtil {

    private static SparseArray<String> gradeMap = new SparseArray<>();
    private static SparseArray<String> subMap = new SparseArray<>();
    private static SparseArray<String> genreMap = new SparseArray<>();
    private static SparseArray<int[]> gradeToSubMap = new SparseArray<>();
    private static HashMap<String, int[]> gradeSubToGenreMap = new HashMap<>();
    /**
     * Version of the cached data; it is 0 before any parse and after clearData.
     */
    private static long version = 0;

    public static long getVersion() {
        return version;
    }

    /**
     * Grade ids in ascending order, since SparseArray keeps its keys sorted; empty before a parse.
     */
    public static int[] getGrade() {
        int len = gradeMap.size();
        int[] grades = new int[len];
        for (int i = 0; i < len; i++) {
            grades[i] = gradeMap.keyAt(i);
        }
        return grades;
    }

    /**
     * null for an unknown grade; a parsed grade's array starts with 0.
     */
    public static int[] getSubByGrade(int grade) {
        return gradeToSubMap.get(grade);
    }

    public static int[] getGenreByGradeSub(int grade, int sub) {
        // Grade 7 with subject 3 gives the key "7_3"; an unknown pair falls back to {0}, the "all"
        // choice alone.
        String key = grade + "_" + sub;
        int[] genre = gradeSubToGenreMap.get(key);
        if (genre == null) {
            genre = new int[]{0};
        }
        return genre;
    }

    /**
     * An unknown id gives an empty string, not null; the two methods below follow the same rule.
     */
    public static String getGradeName(int grade) {
        String gradeName = gradeMap.get(grade);
        if (TextUtils.isEmpty(gradeName)) {
            gradeName = "";
        }
        return gradeName;
    }

    public static String getSubName(int sub) {
        String subName = subMap.get(sub);
        if (TextUtils.isEmpty(subName)) {
            subName = "";
        }
        return subName;
    }

    public static String getGenreName(int genre) {
        String genreName = genreMap.get(genre);
        if (TextUtils.isEmpty(genreName)) {
            genreName = "";
        }
        return genreName;
    }

    public static void clearData() {
        version = 0;
        gradeMap.clear();
        subMap.clear();
        genreMap.clear();
        gradeToSubMap.clear();
        gradeSubToGenreMap.clear();
    }

    public static void parseJson(String json) throws Exception {
        JSONObject all = new JSONObject(json);
        // A missing status or any value other than 1 leaves the cache untouched.
        if (all.has("status") && all.getInt("status") == 1) {
            JSONObject dataObject = all.getJSONObject("data");
            long ver = dataObject.getLong("version");
            // A matching version keeps the cached maps as they are.
            if (ver != version) {
                gradeMap.clear();
                subMap.clear();
                genreMap.clear();
                gradeToSubMap.clear();
                gradeSubToGenreMap.clear();
                // Id 0 names the "all" choice for subjects and genres; grades get no such entry.
                subMap.put(0, "全部");
                genreMap.put(0, "全部");
                //make subject map
                JSONObject subObject = dataObject.getJSONObject("subject");
                for (Iterator it = subObject.keys(); it.hasNext(); ) {
                    String key = (String) it.next();
                    String value = subObject.getString(key);
                    // Keys must be integer strings; otherwise Integer.valueOf throws, and the
                    // exception reaches the caller with version unchanged.
                    subMap.put(Integer.valueOf(key), value);
                }
                //make genre map
                JSONObject genreObject = dataObject.getJSONObject("type");
                for (Iterator it = genreObject.keys(); it.hasNext(); ) {
                    String key = (String) it.next();
                    String value = genreObject.getString(key);
                    genreMap.put(Integer.valueOf(key), value);
                }
                //make grade and grade to subject map
                JSONArray gradeAry = dataObject.getJSONArray("grade");
                for (int i = 0; i < gradeAry.length(); i++) {
                    JSONObject gradeJsonObj = gradeAry.getJSONObject(i);
                    int gradeId = gradeJsonObj.optInt("grade_id");
                    String gradeName = gradeJsonObj.optString("grade_name");
                    gradeMap.put(gradeId, gradeName);
                    String subs = gradeJsonObj.getString("subject_data");
                    // A grade without subjects, given as empty or as the text "null", maps to {0};
                    // otherwise 0 goes in front, so "2,5" becomes {0, 2, 5}.
                    if (TextUtils.isEmpty(subs) || "null".equals(subs)) {
                        subs = "0";
                    } else {
                        subs = 0 + "," + subs;
                    }
                    String[] strSubs = subs.split(",");
                    int[] subInts = new int[strSubs.length];
                    for (int j = 0; j < subInts.length; j++) {
                        subInts[j] = Integer.valueOf(strSubs[j]);
                    }
                    gradeToSubMap.put(gradeId, subInts);
                }
                //make grade,subject to genre map
                JSONObject detailObj = dataObject.getJSONObject("details");
                for (Iterator it = detailObj.keys(); it.hasNext(); ) {
                    String gradeKey = (String) it.next();
                    JSONObject gradeObj = detailObj.getJSONObject(gradeKey);
                    Iterator subKeyIt = gradeObj.keys();
                    // Gathers the genres of every subject of this grade to build the grade's
                    // all-subjects entry.
                    HashSet<Integer> allGenreSet = new HashSet<>();
                    while (subKeyIt.hasNext()) {
                        String subKey = (String) subKeyIt.next();
                        String genres = gradeObj.getString(subKey);
                        // 0 goes in front of each subject's genres, so "1,4" becomes {0, 1, 4}.
                        genres = 0 + "," + genres;
                        String[] strGenres = genres.split(",");
                        int[] genreInts = new int[strGenres.length];
                        for (int g = 0; g < strGenres.length; g++) {
                            genreInts[g] = Integer.valueOf(strGenres[g]);
                            allGenreSet.add(genreInts[g]);
                        }
                        String key = gradeKey + "_" + subKey;
                        gradeSubToGenreMap.put(key, genreInts);
                    }
                    // The "grade_0" entry holds the sorted union, so subjects with {0, 1} and {0,
                    // 4} give {0, 1, 4} under the "all" subject.
                    String allKey = gradeKey + "_" + 0;
                    allGenreSet.add(0);
                    Integer[] allGenres = new Integer[allGenreSet.size()];
                    allGenreSet.toArray(allGenres);
                    int[] allGenreInts = new int[allGenres.length];
                    for (int g = 0; g < allGenres.length; g++) {
                        allGenreInts[g] = allGenres[g];
                    }
                    Arrays.sort(allGenreInts);
                    gradeSubToGenreMap.put(allKey, allGenreInts);
                }
                // The version is stored last, so a parse that throws midway keeps the old version
                // and the next parse tries again.
                version = ver;
            }
        }
    }
}
