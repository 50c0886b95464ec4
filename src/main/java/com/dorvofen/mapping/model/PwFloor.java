/*
 * Models one floor of a building as an Android Parcelable value: id, building id, level, name,
 * coordinate space, width and height, last-update time, and a list of PwFloorResource map images.
 * The parcel constructor reads values in exactly the order writeToParcel writes them: id, level,
 * name, coordinate space, lastUpdated, buildingId, width, height, then the resource array.
 * compareTo orders floors by level. compareDateTo decides which of two copies of a floor is newer,
 * first by the floor's own timestamp and then resource by resource. getLastUpdated and
 * getCoordinateSpace fill in missing values on first use and keep them in their fields.
 */
package com.dorvofen.mapping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvofen.core.ParcelUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class PwFloor implements Parcelable, Comparable<PwFloor> {

    private final long id;
    private long buildingId;
    private final int level;
    private final String name;

    /**
     * Starts as an empty list from the public constructor. The parcel constructor replaces it only
     * when the parcel holds a non-null array. compareDateTo pairs entries by index, so list order
     * matters.
     */
    private ArrayList<PwFloorResource> resources;
    /**
     * May be built lazily from width and height in getCoordinateSpace.
     */
    private PwCoordinateSpace coordinateSpace;

    private float width;
    private float height;
    private long lastUpdated;

    private Date updatedAt;

    public PwFloor(long id, int level, String name, PwCoordinateSpace coordinateSpace, long lastUpdated) {
        // Asserts run only when assertions are enabled; otherwise null values get through
        // unchecked.
        assert name != null;
        assert coordinateSpace != null;

        this.id = id;
        this.level = level;
        this.name = name;
        this.resources = new ArrayList<>(3);
        this.coordinateSpace = coordinateSpace;
        this.lastUpdated = lastUpdated;
    }

    PwFloor(Parcel source) {
        // Java evaluates arguments left to right, so these five reads happen in the same order
        // writeToParcel wrote them. The remaining fields follow after the constructor returns.
        this(source.readLong(),
             source.readInt(),
             ParcelUtils.readString(source),
             source.readParcelable(PwCoordinateSpace.class.getClassLoader()),
             source.readLong());
        this.buildingId = source.readLong();
        this.width = source.readFloat();
        this.height = source.readFloat();

        Parcelable[] arr = source.readParcelableArray(PwFloorResource.class.getClassLoader());
        if(arr != null) {
            // readParcelableArray returns a Parcelable[]. Copying into a PwFloorResource[] gives a
            // typed array, and it throws ArrayStoreException if any element is another type.
            PwFloorResource[] convertedArr = Arrays.copyOf(arr, arr.length, PwFloorResource[].class);
        	// Wrapped in a new ArrayList because Arrays.asList is fixed-size and callers may add
        	// to the list.
        	this.resources = new ArrayList<PwFloorResource>(Arrays.asList(convertedArr));
        } 
    }

    public long getId() {
        return id;
    }

    public long getBuildingId() {
        return buildingId;
    }

    public int getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    public ArrayList<PwFloorResource> getResources() {
        // Returns the live list, so changes made by callers alter this floor, including its equals
        // and hashCode.
        return resources;
    }

    public PwCoordinateSpace getCoordinateSpace() {
        // Builds the space from width and height when the field is null, then keeps it for later
        // calls.
        if(this.coordinateSpace == null) {
            this.coordinateSpace = new PwCoordinateSpace(width, height);
        }
        return this.coordinateSpace;
    }

    long getLastUpdated() {
    	// Fallback for when we don't have a last_updated member variable
        if(lastUpdated == 0 && updatedAt != null) {
            // Copying the time into lastUpdated means equals and hashCode, which read the field
            // directly, can give different results before and after the first call.
            lastUpdated = updatedAt.getTime();
        }
        return lastUpdated;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeInt(this.level);
        ParcelUtils.writeString(dest, this.name);
        // Uses the getter so a coordinate space is always written, even when the field is still
        // null.
        dest.writeParcelable(this.getCoordinateSpace(), flags);
        // Writes the resolved time, so the rebuilt floor has lastUpdated set even if only
        // updatedAt was known.
        dest.writeLong(this.getLastUpdated());
        dest.writeLong(this.buildingId);
        dest.writeFloat(this.width);
        dest.writeFloat(this.height);

        // Requires resources to be non-null; size() is called on it directly.
        PwFloorResource[] resArr = new PwFloorResource[resources.size()];
        dest.writeParcelableArray(resources.toArray(resArr), flags);
    }

    public static final Parcelable.Creator<PwFloor> CREATOR = new Creator<PwFloor>() {
        @Override
        public PwFloor createFromParcel(Parcel source) {
            return new PwFloor(source);
        }

        @Override
        public PwFloor[] newArray(int size) {
            return new PwFloor[size];
        }
    };

    /**
     * Drops only each resource's in-memory Picture; ids, URLs and timestamps stay.
     */
    public void nullifyImages() {
        if(resources != null) {
            for (PwFloorResource resource : resources) {
                resource.setPicture(null);
            }
        }
    }

    /**
     * Checks the date of update on the resources.
     *
     * @param other the other PwFloor
     * @return -1 if this is older, 0 if they are the same date, 1 if this is newer or the resource counts differ
     */
    public int compareDateTo(PwFloor other) {
    	int result = 0;
    	// Null lists are checked first: a missing list is older than a present one (-1), and two
    	// missing lists tie (0).
    	if(resources == null && other.resources != null) {
    		result = -1;
    	} else if(resources == null) {
    		result = 0;
    	} else if(other.resources == null) {
    		result = 1;
    	} else if(getLastUpdated() > other.getLastUpdated()) {
            result = 1;
        } else if(getLastUpdated() < other.getLastUpdated()){
            result = -1;
        } else {
            // With equal floor timestamps, any difference in resource count returns 1, whichever
            // side is longer. For example, 3 resources against 2 gives 1, and so does 2 against 3.
            int thisSize = resources.size();
            int otherSize = other.resources.size();
            if(thisSize != otherSize) {
            	result = 1;
            } else {	
	            // Pairs resources by index. For per-resource results [-1, 0, 0] the answer is -1;
	            // for [-1, 0, 1] it is 1, because a 1 ends the loop at once.
	            for (int i=0; i < thisSize; i++) {
	                PwFloorResource thisResource = resources.get(i);
	                PwFloorResource otherResource = other.resources.get(i);
	                
	                // The resource's compareDateTo returns 1 when otherResource is null.
	                int dateCheck = thisResource.compareDateTo(otherResource);
	                if(dateCheck == 1) {
	                	result = 1;
	                    break;
	                } else if(dateCheck == -1){
	                	// a newer resource later in the list still takes precedence
	                	result = -1;
	                }
	            }
            }
        }
    	return result;
    }

    @Override
    public int compareTo(PwFloor other) {
        int result = 0;
        // Only level is compared, so two different floors on the same level compare as 0. A null
        // argument counts as smaller, giving 1.
        if (other != null) {
            if(this.getLevel() < other.getLevel()){
                result = -1;
            } else if(this.getLevel() > other.getLevel()){
                result = 1;
            }
        }else {
            result = 1;
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PwFloor pwFloor = (PwFloor) o;

        // Compares every field except updatedAt. Resources are compared through List.equals, which
        // uses PwFloorResource.equals and so ignores pictures.
        return buildingId == pwFloor.buildingId
                && Float.compare(pwFloor.height, height) == 0 && id == pwFloor.id
                && lastUpdated == pwFloor.lastUpdated && level == pwFloor.level
                && Float.compare(pwFloor.width, width) == 0
                && !(coordinateSpace != null ? !coordinateSpace.equals(pwFloor.coordinateSpace) : pwFloor.coordinateSpace != null)
                && !(name != null ? !name.equals(pwFloor.name) : pwFloor.name != null)
                && !(resources != null ? !resources.equals(pwFloor.resources) : pwFloor.resources != null);

    }

    @Override
    public int hashCode() {
        // Each long is folded to 32 bits by XOR of its two halves. For example, id 1L<<32 gives
        // (2^32 + 1) cast to int, which is 1. The result is then mixed with the factor 31 over the
        // same fields equals uses.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (int) (buildingId ^ (buildingId >>> 32));
        result = 31 * result + level;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (resources != null ? resources.hashCode() : 0);
        result = 31 * result + (coordinateSpace != null ? coordinateSpace.hashCode() : 0);
        // floatToIntBits(+0.0f) is 0 anyway, so the check only skips the call. -0.0f still hashes
        // differently, matching Float.compare in equals.
        result = 31 * result + (width != +0.0f ? Float.floatToIntBits(width) : 0);
        result = 31 * result + (height != +0.0f ? Float.floatToIntBits(height) : 0);
        result = 31 * result + (int) (lastUpdated ^ (lastUpdated >>> 32));
        return result;
    }

    @Override
    public String toString() {
        // Ends with Object's toString, which is the class name and identity hash.
        return "PwFloor{" +
                "id=" + id +
                ", buildingId=" + buildingId +
                ", level=" + level +
                ", name='" + name + '\'' +
                ", resources=" + resources +
                ", coordinateSpace=" + coordinateSpace +
                ", width=" + width +
                ", height=" + height +
                ", lastUpdated=" + lastUpdated +
                ", updatedAt=" + updatedAt +
                "} " + super.toString();
    }
}
