/*
 * Remembers login accounts as an encrypted JSON array in the app-private file bdp_accounts and
 * picks which one to offer for auto-login. Each operation reads the whole file into Passport
 * objects and works on that list in memory. Writes then replace the file, so nothing is cached
 * between calls. The entry points that touch the file are synchronized on the store, which
 * serializes their read-modify-write cycles. Read and write errors are printed, not thrown, so a
 * missing or unreadable file acts as an empty list.
 */
package com.baidu.game.publish.base.account;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.game.publish.base.crypto.AesStringCodec;
import com.baidu.game.publish.base.utils.BdpPrefs;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class AccountStore {

    /**
     * Returns null when the allow flag is off. The second list passed to mergeAccounts stays
     * empty, so the newest stored account is returned if its token is valid, and null otherwise.
     */
    synchronized Passport loadBestAccount(Context context) {
        if (!isEnabled(context)) {
            return null;
        }
        final ArrayList<Passport> addList = new ArrayList<Passport>(15);
        final ArrayList<Passport> accounts = new ArrayList<Passport>(15);

        readAccounts(context, accounts, "bdp_accounts");

        return mergeAccounts(accounts, addList);

    }

    synchronized Passport findByToken(Context context, AutoLoginToken token) {
        List<Passport> accounts = new ArrayList<Passport>(5);
        List<Passport> add = new ArrayList<Passport>(5);
        int result = token.getType();
        final String cpFileName = "bdp_accounts";
        if (TextUtils.isEmpty(cpFileName)) {
            return null;
        }
        readAccounts(context, accounts, cpFileName);
        // Scans from the end of the list, so among duplicate entries the one appended last wins;
        // addAccount appends replacements, so that is the most recently stored one.
        for (int i = (accounts.size() - 1); i >= 0; --i) {
            Passport passport = accounts.get(i);
            if (passport.getToken().isSameAccount(token)) {
                return passport;
            }
        }
        return null;
    }

    private static void sortByTime(List<Passport> accounts) {
        // Newest sign time first; equal times keep their file order because Collections.sort is
        // stable.
        Collections.sort(accounts, new Comparator<Passport>() {

            @Override
            public int compare(final Passport acc1, final Passport acc2) {
                long time1 = acc1.getSignTime();
                long time2 = acc2.getSignTime();
                if (time1 > time2) {
                    return -1;
                } else if (time1 < time2) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
    }

    boolean isEnabled(Context context) {
        // Reads the same flag that AccountManager.setAllowed writes.
        return BdpPrefs.isAllowed(context);
    }

    private static void sortByPriority(List<Passport> accounts) {
        Collections.sort(accounts, new Comparator<Passport>() {
            @Override
            public int compare(final Passport acc1, final Passport acc2) {
                //先按token是否有效排序，再按login时间排序
                if (acc1.isTokenValid() && !acc2.isTokenValid()) {
                    return -1;
                } else if (!acc1.isTokenValid() && acc2.isTokenValid()) {
                    return 1;
                } else {
                    long time1 = acc1.getSignTime();
                    long time2 = acc2.getSignTime();
                    if (time1 > time2) {
                        return -1;
                    } else if (time1 < time2) {
                        return 1;
                    } else {
                        return 0;
                    }
                }
            }
        });
    }

    /**
     * With no file accounts, returns the first valid entry of the second list after priority
     * sorting. Otherwise, the newest file account is merged with the first matching entry of the
     * second list: the one with the later sign time is kept and takes the other's local name and
     * signature where it lacks them. For example, with times 200 and 150 the file account is kept,
     * and with 200 and 300 the candidate is kept.
     */
    private Passport mergeAccounts(List<Passport> accounts, List<Passport> sorted) {
        if (accounts.size() <= 0) {
            sortByPriority(sorted);

            for(int i = 0; i < sorted.size(); ++i) {
                Passport target = sorted.get(i);
                if (target.isTokenValid()) {
                    return target;
                }
            }
            return null;
        } else {
            sortByTime(accounts);
            Passport best = accounts.get(0);
            long bestTime = best.getSignTime();

            Passport matchedAccount = null;
            for(int index = 0; index < sorted.size(); ++index) {
                Passport candidate = sorted.get(index);
                if (best.isTokenMatch(candidate)) {
                    // Equal sign times count in favour of the file account.
                    if (bestTime >= candidate.getSignTime()) {
                        if (TextUtils.isEmpty(best.getLocalName()) && !TextUtils.isEmpty(candidate.getLocalName())) {
                            best.setLocalName(candidate.getLocalName());
                        }

                        if (TextUtils.isEmpty(best.getSignature()) && !TextUtils.isEmpty(candidate.getSignature())) {
                            // The expiry is copied together with the signature, so the two stay
                            // paired.
                            best.setSignature(candidate.getSignature(), candidate.getSignExpireTime());
                        }
                        matchedAccount = best;
                    } else {
                        if (!TextUtils.isEmpty(best.getLocalName()) && TextUtils.isEmpty(candidate.getLocalName())) {
                            candidate.setLocalName(best.getLocalName());
                        }

                        if (!TextUtils.isEmpty(best.getSignature()) && TextUtils.isEmpty(candidate.getSignature())) {
                            candidate.setSignature(best.getSignature(), best.getSignExpireTime());
                        }
                        matchedAccount = candidate;
                    }
                    // Only the first matching candidate is merged.
                    break;
                }
            }

            // the newer of the two matching accounts wins
            if (matchedAccount != null) {
                best = matchedAccount;
            }

            if (!best.isTokenValid()) {
                return null;
            } else {
                return best;
            }
        }
    }

    /**
     * Third-party users are never stored and give false. The new account is merged into the file
     * list and saved. Only then are the local name and signature copied back to the user, because
     * addAccount may have carried the previous record's local name into the new passport.
     */
    synchronized boolean storeLoginUser(Context context, LoginUser loginUser, long timeStamp) {
        if (loginUser.isThirdParty()) {
            return false;
        }
        int type = loginUser.getAutoLoginToken().getType();
        final ArrayList<Passport> accounts = new ArrayList<Passport>(5);
        final ArrayList<Passport> product = new ArrayList<Passport>(5);
        Passport newAccount = Passport.fromLoginUser(loginUser, timeStamp);
        final String cpFileName = "bdp_accounts";
        if (TextUtils.isEmpty(cpFileName)) {
            return false;
        }
        readAccounts(context, product, cpFileName);
        addAccount(product, newAccount);
        saveToFile(context, product, cpFileName);
        fillLocalName(newAccount, loginUser);
        applyBduss(newAccount, loginUser);
        return true;
    }

    void clearType(Context context, int type) {

    }

    /**
     * Copies a non-empty signature onto the user and reports whether it did.
     */
    private static boolean applyBduss(Passport passport, LoginUser loginUser) {
        String sign = passport.getSignature();
        if (!TextUtils.isEmpty(sign)) {
            loginUser.setBaiduBduss(sign);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Fills the user's local account name only when it is empty; an existing name is never
     * overwritten.
     */
    private static boolean fillLocalName(Passport passport, LoginUser user) {
        String localName = passport.getLocalName();
        if (TextUtils.isEmpty(user.getLocalAccountName()) && !TextUtils.isEmpty(localName)) {
            user.setLocalAccountName(localName);
            return true;
        }
        return false;
    }

    private void addAccount(List<Passport> products, Passport passport) {
        // Long.MAX_VALUE ensures that the first entry with any smaller sign time becomes the first
        // minimum.
        long s = 9223372036854775807L;
        int minIndex = -1;
        int matchIndex = -1;

        int i;
        // replace a matching account; otherwise add, dropping the oldest one when the list is full
        for(i = 0; i < products.size(); ++i) {
            Passport ai = products.get(i);
            if (ai.isTokenMatch(passport)) {
                matchIndex = i;
                break;
            }

            long time = ai.getSignTime();
            if (time < s) {
                minIndex = i;
                s = time;
            }
        }

        if (matchIndex != -1) {
            Passport match = products.remove(matchIndex);
            // The replacement goes to the end of the list rather than the old slot, which
            // findByToken's backward scan relies on to find it first.
            products.add(passport);
            String newLocalName = passport.getLocalName();
            String oldLocalName = match.getLocalName();
            if (TextUtils.isEmpty(newLocalName) && !TextUtils.isEmpty(oldLocalName)) {
                passport.setLocalName(oldLocalName);
            }
        } else if (minIndex != -1) {
            if (products.size() >= 5) {
                products.remove(minIndex);
                products.add(passport);
            } else {
                products.add(passport);
            }
        } else {
            // Reached for an empty list, or when every entry is stamped Long.MAX_VALUE.
            products.add(passport);
        }

    }

    /**
     * Touches only the first entry for the account, clears its sign as the time is set, and
     * reports whether anything changed.
     */
    private boolean updateSignTime(List<Passport> accounts, AutoLoginToken token, long timeStamp) {
        boolean updated = false;
        for (int i = 0; i < accounts.size(); i++) {
            Passport passport = accounts.get(i);
            if (passport.getToken().isSameAccount(token)) {
                passport.setSignTime(timeStamp);
                passport.getToken().setSign("");
                updated = true;
                break;
            }
        }
        return updated;
    }

    synchronized void refreshSignTime(Context context, AutoLoginToken token, long timeStamp) {
        final ArrayList<Passport> accounts = new ArrayList<Passport>(5);
        final ArrayList<Passport> productionList = new ArrayList<Passport>(5);
        int accountType = token.getType();
        final String cpFileName = "bdp_accounts";
        if(TextUtils.isEmpty(cpFileName)) {
            return;
        }
        readAccounts(context, accounts, cpFileName);
        // When no stored account matches, nothing is written and the file stays as it was.
        if(updateSignTime(accounts, token, timeStamp)) {
            saveToFile(context, accounts, cpFileName);
        }

    }

    private void saveToFile(Context context, List<Passport> productionList, String fileName) {
        try {
            // MODE_PRIVATE opens the file truncated, so the whole list is rewritten; writeAccounts
            // closes the stream.
            writeAccounts(context, productionList, context.openFileOutput(fileName, Context.MODE_PRIVATE));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void readAccounts(Context context, List<Passport> accounts, String fileName) {
        try {
            // A missing file raises FileNotFoundException, a kind of IOException. It is printed,
            // and the list stays empty, which callers treat as having no stored accounts.
            parseAccounts(accounts, context.openFileInput(fileName), true);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the whole stream in 128-byte chunks, closes it, decrypts the bytes to a JSON array
     * string and appends each entry that Passport.fromJson turns into an account. An empty
     * decrypted string adds nothing.
     */
    private void parseAccounts(List<Passport> accounts, FileInputStream infStream, boolean releaseStream) throws IOException, JSONException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        byte[] buff = new byte[128];

        int len;
        while((len = infStream.read(buff)) != -1) {
            bytes.write(buff, 0, len);
        }

        infStream.close();

        String jsonStr = AesStringCodec.decryptBytes(bytes.toByteArray());
        if (!TextUtils.isEmpty(jsonStr)) {
            JSONArray jsonArray = new JSONArray(jsonStr);
            for (int i = 0; i < jsonArray.length(); ++i) {
                // An element that is not an object throws ClassCastException, which readAccounts
                // catches; entries added before it stay in the list.
                JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                Passport account = Passport.fromJson(jsonObject);
                if (account != null) {
                    accounts.add(account);
                }
            }
        }
    }

    /**
     * Entries that Passport.toJson turns into null are left out. If encryption gives null, nothing
     * is written, and the file, already truncated when it was opened, ends up empty.
     */
    private void writeAccounts(Context context, List<Passport> accounts, FileOutputStream outStream) throws IOException {
        JSONArray jsonArray = new JSONArray();

        for(int i = 0; i < accounts.size(); ++i) {
            Passport acc = accounts.get(i);
            JSONObject jsonObj = Passport.toJson(acc);
            if(jsonObj != null) {
                jsonArray.put(jsonObj);
            }
        }

        String str = jsonArray.toString();
        byte[] encrpt = AesStringCodec.encryptToBytes(str);
        if (encrpt != null) {
            outStream.write(encrpt);
        }

        outStream.close();
    }
}
