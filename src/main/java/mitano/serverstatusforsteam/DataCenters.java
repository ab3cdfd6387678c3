/*
 * Plain holder for one data center's id, name and status strings, sorted by name.
 */
package mitano.serverstatusforsteam;

public class DataCenters implements Comparable<DataCenters> {
    int id;
    /**
     * Load and capacity are kept as text, so sorting or comparing them goes by characters, not by
     * number.
     */
    String name, load, capacity, timeSinceLastStatus;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLoad() {
        return load;
    }

    public void setLoad(String load) {
        this.load = load;
    }

    public String getCapacity() {
        return capacity;
    }

    public void setCapacity(String capacity) {
        this.capacity = capacity;
    }

    public String getTimeSinceLastStatus() {
        return timeSinceLastStatus;
    }

    public void setTimeSinceLastStatus(String timeSinceLastStatus) {
        this.timeSinceLastStatus = timeSinceLastStatus;
    }

    /**
     * Case-sensitive: "Zurich" sorts before "amsterdam". A null name throws NullPointerException,
     * and entries with equal names compare equal even when their ids differ.
     */
    @Override
    public int compareTo(DataCenters dataCenters) {
        return getName().compareTo(dataCenters.getName());
    }
}
