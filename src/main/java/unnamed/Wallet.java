package unnamed;

/** The player's money for building and upgrading towers. */
public final class Wallet {
    public int balance;

    /** Whether the balance covers the tower's next level (its building, for a tower not built). */
    public boolean canAfford(Tower t) {
        return balance >= t.costs[t.level + 1];
    }

    /** Adds amount, which may be negative, and saves the balance. */
    void add(int amount) {
        balance += amount;
        SaveData.saveMoney(balance);
    }
}
