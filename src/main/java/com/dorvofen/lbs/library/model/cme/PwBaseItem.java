/*
 * Holds the common fields of a content item: a string ancestor array, created and updated
 * timestamps as strings, an id, a sort index, a schema id and a structure id. It passes these
 * between Android components as a Parcelable, and subclasses such as PwAdConfig extend it by
 * writing and reading their own fields after these. A shared comparator orders items by index.
 * Equality and hashing cover every field, and the ancestor array is compared element by element.
 */
package com.dorvofen.lbs.library.model.cme;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorvofen.core.ParcelUtils;

import java.util.Arrays;
import java.util.Comparator;

public class PwBaseItem implements Parcelable {
    /**
     * Subtracts the second index from the first, so smaller indexes sort first; for example,
     * indexes 3 and 1 give 2, and the item with index 1 comes first.
     */
    public static final Comparator<PwBaseItem> DESCENDING_COMPARATOR = new Comparator<PwBaseItem>() {
        @Override
        public int compare(PwBaseItem o1, PwBaseItem o2) {
            return o1.getIndex() - o2.getIndex();
        }
    };
    private String[] ancestors;
    private String createdAt;
    private String id;
    /**
     * The index has a getter but no setter in this class; here it is set only when read from a
     * parcel.
     */
    private int index;
    private String schemaId;
    private int structureId;
    private String updatedAt;

    public PwBaseItem() {
    }

    public PwBaseItem(Parcel source) {
        // createStringArray matches the writeStringArray call in writeToParcel and handles a null
        // array written there.
        this.ancestors = source.createStringArray();
        this.createdAt = ParcelUtils.readString(source);
        this.id = ParcelUtils.readString(source);
        this.index = source.readInt();
        this.schemaId = ParcelUtils.readString(source);
        this.structureId = source.readInt();
        this.updatedAt = ParcelUtils.readString(source);
    }

    public String[] getAncestors() {
        return ancestors;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSchemaId() {
        return schemaId;
    }

    public void setSchemaId(String schemaId) {
        this.schemaId = schemaId;
    }

    public int getStructureId() {
        return structureId;
    }

    public void setStructureId(int structureId) {
        this.structureId = structureId;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public boolean equals(Object o) {
        boolean equal;
        if (this == o) {
            equal = true;
        } else if (o == null || getClass() != o.getClass()) {
            equal = false;
        } else {
            PwBaseItem that = (PwBaseItem) o;
            if (index != that.index) {
                equal = false;
            } else if (structureId != that.structureId) {
                equal = false;
            } else if (!Arrays.equals(ancestors, that.ancestors)) {
                equal = false;
            } else if (createdAt != null ? !createdAt.equals(that.createdAt) :
                    that.createdAt != null) {
                equal = false;
            } else if (id != null ? !id.equals(that.id) : that.id != null) {
                equal = false;
            } else if (schemaId != null ? !schemaId.equals(that.schemaId) :
                    that.schemaId != null) {
                equal = false;
            } else {
                equal = updatedAt != null ? updatedAt.equals(that.updatedAt) :
                        that.updatedAt == null;
            }
        }
        return equal;
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode hashes the array's contents, which keeps the hash in line with the
        // element-wise comparison in equals.
        int result = ancestors != null ? Arrays.hashCode(ancestors) : 0;
        result = 31 * result + (createdAt != null ? createdAt.hashCode() : 0);
        result = 31 * result + (id != null ? id.hashCode() : 0);
        result = 31 * result + index;
        result = 31 * result + (schemaId != null ? schemaId.hashCode() : 0);
        result = 31 * result + structureId;
        result = 31 * result + (updatedAt != null ? updatedAt.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "PwBaseItem{" +
                "ancestors=" + Arrays.toString(ancestors) +
                ", createdAt='" + createdAt + '\'' +
                ", id='" + id + '\'' +
                ", index=" + index +
                ", schemaId='" + schemaId + '\'' +
                ", structureId=" + structureId +
                ", updatedAt='" + updatedAt + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Subclasses call this method first and write their own fields afterward, so the order of
        // these writes fixes where their data starts.
        dest.writeStringArray(ancestors);
        ParcelUtils.writeString(dest, createdAt);
        ParcelUtils.writeString(dest, id);
        dest.writeInt(index);
        ParcelUtils.writeString(dest, schemaId);
        dest.writeInt(structureId);
        ParcelUtils.writeString(dest, updatedAt);
    }

    public static final Creator<PwBaseItem> CREATOR = new Creator<PwBaseItem>() {
        @Override
        public PwBaseItem createFromParcel(Parcel source) {
            return new PwBaseItem(source);
        }

        @Override
        public PwBaseItem[] newArray(int size) {
            return new PwBaseItem[size];
        }
    };
}
