package ru.beldador.otk.data.storage.models;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Generated;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Keep;

import ru.beldador.otk.data.network.res.ClaimDictRes;

/**
 * A claim kind of the dictionary as stored locally.
 */
@Entity
public class ClaimDictModel {

    @Id
    public Long id;

    public String dictName;

    @Keep
    public ClaimDictModel(ClaimDictRes res) {
        this.id = (long) res.id;
        this.dictName = res.name;
    }

    @Generated(hash = 1809006124)
    public ClaimDictModel(Long id, String dictName) {
        this.id = id;
        this.dictName = dictName;
    }

    @Generated(hash = 1137297187)
    public ClaimDictModel() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDictName() {
        return this.dictName;
    }

    public void setDictName(String dictName) {
        this.dictName = dictName;
    }
}
