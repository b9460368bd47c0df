/*
 * The accounts saved on the device. Reads and writes run on the disk executor, one at a time and
 * in the order they were asked for; the callbacks run on the main thread.
 */
package net.welbedex.sdk.data.local;

import java.util.List;

import net.welbedex.sdk.util.AppExecutors;

public class AccountRepository {

    /**
     * diskIO is a single-thread executor, so the reads and writes queued here run one at a time in
     * the order they were asked for.
     */
    private final AppExecutors executors;
    private final AccountDao dao;

    private AccountRepository(AppExecutors executors, AccountDao dao) {
        this.executors = executors;
        this.dao = dao;
    }

    public static AccountRepository create(AppExecutors executors, AccountDao dao) {
        return new AccountRepository(executors, dao);
    }

    /**
     * The newest login comes first.
     */
    public void loadAccounts(final AccountLoadCallback callback) {
        // The query runs on the disk thread and its result is posted to the main thread, so the
        // callback never runs on the disk thread.
        executors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                final List<LocalAccount> accounts = dao.loadAccounts();
                executors.mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        // An empty table goes to onEmpty, so onLoaded always gets at least one
                        // account.
                        if (accounts.isEmpty()) {
                            callback.onEmpty();
                        } else {
                            callback.onLoaded(accounts);
                        }
                    }
                });
            }
        });
    }

    public void findAccount(final String uid, final AccountCallback callback) {
        executors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                final LocalAccount account = dao.findAccount(uid);
                executors.mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        // A null from the DAO means no row has that uid.
                        if (account == null) {
                            callback.onNotFound();
                        } else {
                            callback.onFound(account);
                        }
                    }
                });
            }
        });
    }

    /**
     * No callback: because diskIO runs tasks in order, a load queued later on this repository sees
     * the write; an existing uid is replaced.
     */
    public void saveAccount(final LocalAccount account) {
        executors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                dao.insert(account);
            }
        });
    }

    /**
     * Only a row whose uid already exists is changed.
     */
    public void updateAccount(final LocalAccount account) {
        executors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                dao.update(account);
            }
        });
    }

    /**
     * Deletes by uid alone; the account's other fields are not compared.
     */
    public void delete(final LocalAccount account) {
        executors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                dao.delete(account);
            }
        });
    }

    public interface AccountLoadCallback {

        void onEmpty();

        void onLoaded(List<LocalAccount> accounts);
    }

    public interface AccountCallback {

        void onFound(LocalAccount account);

        void onNotFound();
    }
}
