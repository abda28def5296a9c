/*
 * Maps a small integer index to a plaintext string by passing one fixed hexadecimal literal per
 * index to decrypt and returning the result. Callers use the companion's getString with an index
 * from 0 to 22, and it needs no instance of the abstract class. Any failure, whether an unknown
 * index or an exception thrown by decrypt, is absorbed here, so the caller gets an empty string
 * rather than an exception.
 */
package app.refresh

import app.crypto2.CipherBase

/**
 * Declares no members outside its companion, so the lookup is reached as
 * EncryptedStrings.getString without creating a subclass instance.
 */
abstract class EncryptedStrings : CipherBase() {

    companion object {
        private val LOG = org.slf4j.LoggerFactory.getLogger(EncryptedStrings::class.java)

        /**
         * Returns decrypt's output for the literal mapped to idx, with valid indices 0 through 22.
         * Nothing is cached, so calling it twice with the same index runs decrypt twice on the
         * same literal.
         */
        fun getString(idx: Int): kotlin.String {
            // Starts empty so that any path that fails before an assignment, such as idx 23 or a
            // negative idx, returns an empty string.
            var decrypted = ""
            try {
                // The branch depends only on idx, so a given index always decrypts the same
                // literal and gives the same result as long as decrypt is deterministic.
                when (idx) {
                    0 -> decrypted =
                        decrypt("D3EFF133B6027C4CA245E411DE07CF6E276F551FDBB094C5B5366E92D3A4EC42E95C670D376A262F49731893E53E14D35A96EBBB4BC670C71377")
                    1 -> decrypted =
                        decrypt("EB25434A0293081C72CD67610FACD3950649B4A4B84E2B3F94BB8023C1AF8D06615C8987557C135836380A5581C81BB5139B99437919BA8DD23ED27D0126")
                    2 -> decrypted =
                        decrypt("BAC5F11636AB2263C40B5EBD75826363FEB3EB90DD84FF46FD84B272E3E79330045F514C0ED12E1C10B14ECB80E5E6A9FEE2094552D5DCE0EC")
                    3 -> decrypted =
                        decrypt("C184F68FE59EA1652C11827528BF59079F9DAF3629FCCA03BBFE8A5D4A17CE8F088AF4ED5AA79FCADCFEED9147AC3A9E7E79C5DCD8A367A0FA167C082B4CA8A27DD7D0")
                    4 -> decrypted =
                        decrypt("5490DF7E8901B11F85554E05A343CC6090F4BE8DCB2B2AAF16DE5F7385345910C7452708639DB281CEE75047141C19082ECFD545079A1E7D026BBF9E974B287A4323BDC7C51AC4")
                    5 -> decrypted =
                        decrypt("134732636DD85CD110BE9E03101C2651053AA3750A32CCCE7D0ACE781F61154377CCF529CC5D22053B88B593522C964C074DD0DA5EBDE4601355869F4D")
                    6 -> decrypted =
                        decrypt("545569E4F9AB902150C6A3BDDE3C85226AA2BBFF4360C874B09F9E2FD689612C24F7D739E640C4C76A9967DF8EB3895F23678E08A473B8BA4BBF13F26C22")
                    7 -> decrypted =
                        decrypt("C5C65F4D4FE78A7C8982CA535BDF8C33690CAC3AB8083CA0B0CD432D95907864F895D35D1D0AF07FC40211A1")
                    8 -> decrypted =
                        decrypt("38ADA5AE38E0F3DDEA8CDF439F971B734DEF4917D0ED5CE2CA6771DD3C73797CBB756A002C93865A0E66B16A20C19031")
                    9 -> decrypted =
                        decrypt("A6D8D08DCC9D5C915E0B84527CD33616AE26BA4447D7DCE7B4ECF27BFF5ED4801EB75EB151856A65448F4509F7CCDC4FCAFE6758")
                    10 -> decrypted =
                        decrypt("9A8DCB8E80DB3FAAD458F3F7D90726AB4F4121056D05DAB5D42CCF17782BB07E7C14950B3C368D30C0B477190A026647902B44C323CA7B33")
                    11 -> decrypted =
                        decrypt("D9DDE2C5EDCE261759022D6F5AD4F680F67043681B3CA177BB3F83E8B25891F44B7B90D277DA2ACBB0AAC5B05ACFF1D2")
                    12 -> decrypted =
                        decrypt("55B1277CECC0F8CF688B33AC12E44EFFDF408D40E52B2F8B8A009A485A2912A88B4BF78BD19771A17F5BFE8D1026DC183C12E33DDA64E95A1982A8B926")
                    13 -> decrypted =
                        decrypt("62CC46746266524F5AA3DE74081A16AF675BD5896C355315C796BF0B354655C2B536DA2CBA4BFEEB176AE2D05BF8FF19E4999C08C93C0462CF30A8B66EE06A4276")
                    14 -> decrypted =
                        decrypt("C7028A42E09BF5BFCBBAB1F6A9DCA213678CD76A967EF005506591CA79497E1EC69EF6A2F172442DC559096BDEF02C1E15934F3D2A80B6C5B77AF472EA54D7833E2D")
                    15 -> decrypted =
                        decrypt("EDFBC76B5B981B19D503D6E29BBDF5DC8696BD093A1A39623A6BA09A5A827BAD4329373130020B6A7705D144E11FA23ABA02FA10A5207F3760B568FF270D4E4CC866EDCB84EB")
                    16 -> decrypted =
                        decrypt("C17E4294F6077B6E59DCFD29A1AA9F8BCD29F06827FB83CA0FCE6B8ED75B85E2BD0100F2F7DA20B96AB3D773078BCCA3AAEB37E5E91129D79773D9812115670F72")
                    17 -> decrypted =
                        decrypt("811ECBEDD67ED259F4EC522C84E3E03DB6D79BCA618C2B8BC6EC56B96750B1840F1FC54F5769A991EE25211537")
                    18 -> decrypted =
                        decrypt("DE84ADC1A2D54ADCE36CF4F89A15C6CA69179CDBA99E44B1DDCB23F0B0B0050DF589812537D420A807508AB388C16AF6F0")
                    19 -> decrypted =
                        decrypt("956EDEB8883322F7ED561DFEDC5F575868790D462723F1CD47B32D84F9445CA2296D7AF605CB2111F2290BAE08DF43302D")
                    20 -> decrypted =
                        decrypt("674A2638D1DEA05FF3B470DA2ABA2FE7191D7FF10721894234B8458A206FCD8379A1CA03CF5006F970639079C882E1E6762E258A")
                    21 -> decrypted =
                        decrypt("013AD93C74368D0220C948CB72108A0842EF090AF7DA2B2C3362F92720F6F1BBFC53C381B9936CD7E9B9DB94BF5D615D883E9AE80B3370D7")
                    22 -> decrypted =
                        decrypt("F8C6513112CA7E278681D5742093A7F7E6E54EF9AE8F58A413B3CC1F632408AADAD7598EFA2D068C95ADDAAF995A875664")
                    else -> throw IllegalArgumentException()
                }
            } catch (e: Exception) {

            }
            // Reached either way. An out-of-range idx throws IllegalArgumentException, which the
            // empty catch absorbs along with any exception from decrypt, so getString(-1) returns
            // the initial empty value and nothing is logged.
            return decrypted
        }
    }
}
